package unnamed;

import android.view.View;
import android.widget.Button;

/** Binding of the sign-in button of a phone number sign-in form. */
public final class PhoneLoginBinding {
    public final Button loginButton;

    public PhoneLoginBinding(View root, int loginButtonId) {
        this.loginButton = root.findViewById(loginButtonId);
    }
}
