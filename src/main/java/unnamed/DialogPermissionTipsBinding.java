package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sanqihuyu.corplink.R;

/**
 * Binding of dialog_permission_tips: the title (tvTitle) and description (tvDesc)
 * shown at the top of the screen before a permission request.
 */
public final class DialogPermissionTipsBinding {
    public final LinearLayout linearLayout;
    public final TextView tvTitle;
    public final TextView tvDesc;

    private DialogPermissionTipsBinding(LinearLayout root) {
        this.linearLayout = root;
        this.tvTitle = root.findViewById(R.id.tv_title);
        this.tvDesc = root.findViewById(R.id.tv_desc);
    }

    public static DialogPermissionTipsBinding inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.dialog_permission_tips, null, false);
        return new DialogPermissionTipsBinding((LinearLayout) view);
    }
}
