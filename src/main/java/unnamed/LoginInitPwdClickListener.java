/*
 * One click handler for the initial-password login screen, with the mode fixed at construction
 * choosing the action: go back, validate and submit the password, show a help alert naming the
 * admin, or pass the fragment's primary or secondary option to onOptionSelected. All state is read
 * from the fragment and its view model at click time.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.FragmentKt;

import com.bytedance.topgo.bean.LoginSettingBean;
import com.bytedance.topgo.fragment.LoginInitPwdFragment;
import com.bytedance.topgo.view.DialogUtils;
import com.bytedance.topgo.view.LoadingButton;
import com.sanqihuyu.corplink.R;

public final class LoginInitPwdClickListener implements View.OnClickListener {
    public final int mode;
    public final LoginInitPwdFragment fragment;

    public LoginInitPwdClickListener(LoginInitPwdFragment loginInitPwdFragment, int mode) {
        this.mode = mode;
        this.fragment = loginInitPwdFragment;
    }

    @Override
    public final void onClick(View view) {
        LoginInitPwdFragment loginInitPwdFragment = this.fragment;
        // Modes 0 to 3 are distinct; any other value, not only 4, selects the secondary option.
        switch (mode) {
            case 0:
                FragmentKt.findNavController(loginInitPwdFragment).popBackStack();
                return;
            case 1:
                LoginInitPwdBinding binding = loginInitPwdFragment.binding;
                if (binding == null) {
                    // This call throws, so the throw after it is never reached; a click before the
                    // binding is set ends in an exception.
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                String pwd = binding.passwordEdit.getText().toString();
                // When both account and password are empty, the password message wins because the
                // password is tested first.
                if (TextUtils.isEmpty(loginInitPwdFragment.getViewModel().account) || TextUtils.isEmpty(pwd)) {
                    if (TextUtils.isEmpty(pwd)) {
                        ToastUtils.showToast(R.string.login_error_password_empty);
                    } else {
                        ToastUtils.showToast(R.string.login_error_account_empty);
                    }
                } else {
                    LoginInitPwdBinding binding2 = loginInitPwdFragment.binding;
                    if (binding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    ((LoadingButton) binding2.loginButton).startLoading();
                    // The account comes from the view model rather than an input field, and the
                    // button's loading state starts before the request is issued.
                    loginInitPwdFragment.getViewModel().login(loginInitPwdFragment.getViewModel().account, pwd);
                }
                return;
            case 2:
                FragmentActivity activity = loginInitPwdFragment.getActivity();
                LoginSettingBean loginSetting = loginInitPwdFragment.getViewModel().loginSetting;
                LoginSettingBean.Admin admin;
                String name;
                // A null settings object, admin or name gives an empty name, so the message can
                // still be formatted.
                if (loginSetting == null || (admin = loginSetting.admin) == null || (name = admin.name) == null) {
                    name = "";
                }
                DialogUtils.showAlert(activity, loginInitPwdFragment.getString(R.string.login_code_not_send_help, name), 2, null, loginInitPwdFragment.getString(R.string.alert_btn), null, true, false, new DialogButtonAction(10), null);
                return;
            case 3:
                loginInitPwdFragment.onOptionSelected(loginInitPwdFragment.primaryOption);
                return;
            default:
                loginInitPwdFragment.onOptionSelected(loginInitPwdFragment.secondaryOption);
                return;
        }
    }
}
