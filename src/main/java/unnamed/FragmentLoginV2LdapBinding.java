/*
 * Holds the directory login page's views in final fields. The public constructor does no lookup:
 * its caller finds each view and passes it in. getRoot returns the ConstraintLayout for whoever
 * attaches it.
 */
package unnamed;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.bytedance.topgo.view.ClearIconEditText;
import com.bytedance.topgo.view.LoadingButton;
import com.bytedance.topgo.view.PasswordEditText;

/** Binding of fragment_login_v2_ldap (built by LoginV2LdapFragment): directory name, account, password, next. */
public final class FragmentLoginV2LdapBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ClearIconEditText etLdapLoginAccount;
    public final LoadingButton loginBtnNext;
    public final PasswordEditText passwordInputLdap;
    public final TextView tvLdapName;

    /**
     * Arguments are stored exactly as given, with no null checks, so a null passed here shows up
     * only when the field is used.
     */
    public FragmentLoginV2LdapBinding(ConstraintLayout root, ClearIconEditText etLdapLoginAccount, LoadingButton loginBtnNext,
                                      PasswordEditText passwordInputLdap, TextView tvLdapName) {
        this.root = root;
        this.etLdapLoginAccount = etLdapLoginAccount;
        this.loginBtnNext = loginBtnNext;
        this.passwordInputLdap = passwordInputLdap;
        this.tvLdapName = tvLdapName;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
