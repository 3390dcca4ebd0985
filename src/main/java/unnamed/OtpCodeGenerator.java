package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sanqihuyu.corplink.R;

/**
 * Binding of dialog_permission_tips: the title (tvAuthenticator) and description (progressBar)
 * shown at the top of the screen before a permission request.
 */
public final class OtpCodeGenerator {
    public final LinearLayout linearLayout;
    public final TextView tvAuthenticator;
    public final TextView progressBar;

    private OtpCodeGenerator(LinearLayout root) {
        this.linearLayout = root;
        this.tvAuthenticator = root.findViewById(R.id.tv_title);
        this.progressBar = root.findViewById(R.id.tv_desc);
    }

    public static OtpCodeGenerator inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.dialog_permission_tips, null, false);
        return new OtpCodeGenerator((LinearLayout) view);
    }
}
