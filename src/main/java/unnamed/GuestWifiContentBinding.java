package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.topgo.view.DrawableCenterTextView;
import com.sanqihuyu.corplink.R;

/**
 * Binding of layout_guest_wifi_content, a guest Wi-Fi password card: the network name, account and
 * password with their copy icons, the validity row, an action and the copy-all button.
 */
public final class GuestWifiContentBinding {
    public final View root;
    public final TextView tvWifiName;
    public final TextView tvAccount;
    public final ImageView ivCopyAccount;
    public final ImageView ivCopyPassword;
    public final TextView tvPassword;
    public final DrawableCenterTextView tvAction;
    public final TextView tvCopy;
    public final TextView tvValidity;

    private GuestWifiContentBinding(View root) {
        this.root = root;
        this.tvWifiName = root.findViewById(R.id.tv_wifi_name);
        this.tvAccount = root.findViewById(R.id.tv_account);
        this.ivCopyAccount = root.findViewById(R.id.iv_copy_account);
        this.ivCopyPassword = root.findViewById(R.id.iv_copy_password);
        this.tvPassword = root.findViewById(R.id.tv_password);
        this.tvAction = root.findViewById(R.id.tv_action);
        this.tvCopy = root.findViewById(R.id.tv_copy);
        this.tvValidity = root.findViewById(R.id.tv_validity);
    }

    public static GuestWifiContentBinding bind(View root) {
        return new GuestWifiContentBinding(root);
    }
}
