/*
 * Routes a click on the reset password screen by mode and acts directly on the activity's binding
 * and view model. The submit path checks the input, then sends the new password with a reset type
 * chosen by forgetPassword.
 */
package unnamed

import android.view.View
import com.bytedance.topgo.loginv2.activity.LoginV2ResetPwdActivity
import com.sanqihuyu.corplink.R

/**
 * Click handler of the reset password screen: mode 0 goes back, mode 1 submits the new
 * password, any other mode skips this step.
 */
class ResetPwdClickListener(val activity: LoginV2ResetPwdActivity, val mode: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                activity.onBackPressed()
            }
            1 -> {
                ActivityUtils.hideKeyboard(v)
                // validateInput is called first, and the match check still runs when it fails, so
                // a mismatch is flagged either way.
                var isInputValid = activity.validateInput()
                var isTwiceSame = true
                // On a mismatch it shows the error text and marks the confirmation field, and the
                // request below is not sent.
                if (activity.mBinding.passwordInput.getText() != activity.mBinding.confirmInput.getText()) {
                    isTwiceSame = false
                    activity.mBinding.errorView.visibility = View.VISIBLE
                    activity.mBinding.errorView.text = activity.getString(R.string.login_v2_password_not_same)
                    activity.mBinding.confirmInput.setPwdBackground(R.drawable.bg_set_password_wrong)
                }
                if (isInputValid && isTwiceSame) {
                    val binding = activity.mBinding
                    // Loading starts only after both checks pass, right before the request.
                    binding.submitButton.startLoading()
                    activity.getViewModel().resetPassword(
                        if (activity.forgetPassword) "forget_password" else "feilian",
                        activity.mBinding.passwordInput.getText()
                    )
                }
            }
            else
            ->  {
                // Skip sends its own name for each case, ForgetPassword or ChangeInitPassword, not
                // the type used when submitting.
                activity.getViewModel().skip(
                    if (activity.forgetPassword) "ForgetPassword" else "ChangeInitPassword"
                )
            }
        }
    }
}
