package unnamed;

import android.view.View;

import com.sanqihuyu.corplink.R;

/**
 * Binding of a content block that shows an account and a password with their copy icons, a QR
 * button, a validity row and an action button; a block without one of these views leaves its field
 * null (the account password change form has only the action button).
 */
public final class ContentBinding {
    public final View root;
    public final View accountText;
    public final View accountIcon;
    public final View passwordText;
    public final View passwordIcon;
    public final View qrButton;
    public final View periodText;
    public final View actionButton;

    private ContentBinding(View root) {
        this.root = root;
        this.accountText = root.findViewById(R.id.account_text);
        this.accountIcon = root.findViewById(R.id.account_icon);
        this.passwordText = root.findViewById(R.id.password_text);
        this.passwordIcon = root.findViewById(R.id.password_icon);
        this.qrButton = root.findViewById(R.id.qr_button);
        this.periodText = root.findViewById(R.id.period_text);
        this.actionButton = root.findViewById(R.id.action_button);
    }

    public static ContentBinding bind(View root) {
        return new ContentBinding(root);
    }
}
