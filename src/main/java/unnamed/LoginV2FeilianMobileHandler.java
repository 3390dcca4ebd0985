/*
 * One-argument Kotlin callback for the mobile-number login fragment, where index decides how the
 * argument is read: 0 treats it as an SMS-send result, 1 as a login result, and anything else as a
 * Throwable. Every branch returns kotlin.Unit, and each branch that uses the fragment's binding
 * throws if the binding is not yet set.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.bean.CommonStringResultBean;
import com.bytedance.topgo.bean.LoginV2Result;
import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianMobileFragment;
import com.bytedance.topgo.view.LoadingButton;
import com.bytedance.topgo.view.PhoneInputLayout;
import com.sanqihuyu.corplink.R;

public final class LoginV2FeilianMobileHandler implements kotlin.jvm.functions.Function1<Object, Object> {
    public final int index;
    public final LoginV2FeilianMobileFragment fragment;

    public LoginV2FeilianMobileHandler(LoginV2FeilianMobileFragment loginV2FeilianMobileFragment, int index) {
        this.index = index;
        this.fragment = loginV2FeilianMobileFragment;
    }

    @Override
    public final Object invoke(Object result) {
        switch (index) {
            case 0:
                // The cast must match the index; a wrong type fails with ClassCastException.
                CommonStringResultBean commonStringResultBean = (CommonStringResultBean) result;
                LoginV2FeilianMobileFragment loginV2FeilianMobileFragment = this.fragment;
                loginV2FeilianMobileFragment.getClass();
                // A null bean, or any result other than "success", does nothing: no toast, no
                // countdown and no timestamp.
                if (commonStringResultBean != null && "success".equals(commonStringResultBean.result)) {
                    // Stores the send time in a static field on the application class before the
                    // countdown starts.
                    TopGoApplication.lastSmsSendTime = System.currentTimeMillis();
                    ToastUtils.showToast(R.string.login_send_sms_success);
                    FeilianMobileBinding binding = loginV2FeilianMobileFragment.mBinding;
                    if (binding != null) {
                        binding.codeInput.startCountdown();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                }
                return kotlin.Unit.INSTANCE;
            case 1:
                LoginV2Result loginV2Result = (LoginV2Result) result;
                LoginV2FeilianMobileFragment loginV2FeilianMobileFragment2 = this.fragment;
                FeilianMobileBinding binding2 = loginV2FeilianMobileFragment2.mBinding;
                if (binding2 != null) {
                    ((LoadingButton) binding2.loginButton).stopLoading();
                    FeilianMobileBinding binding3 = loginV2FeilianMobileFragment2.mBinding;
                    if (binding3 != null) {
                        // onLoginResult receives the full phone value from the input layout
                        // together with the login result.
                        loginV2FeilianMobileFragment2.onLoginResult(((PhoneInputLayout) binding3.phoneInput).getAllPhone(), loginV2Result);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                return kotlin.Unit.INSTANCE;
            default:
                // Throws if the error is null, before the button is reset.
                Intrinsics.checkNotNullParameter((Throwable) result, "it");
                FeilianMobileBinding binding4 = this.fragment.mBinding;
                if (binding4 != null) {
                    ((LoadingButton) binding4.loginButton).stopLoading();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
        }
        return kotlin.Unit.INSTANCE;
    }
}
