/*
 * Routes each click by kind to one action on target, which must be of the class that kind expects,
 * or the cast fails; any other kind does nothing. Both second-factor kinds share verify, which
 * takes the fragment's view model, code input and next button and differs only in the channel name
 * it sends.
 */
package unnamed

import android.view.View
import androidx.fragment.app.Fragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaEmailFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaMobileFragment
import com.bytedance.topgo.view.CodeInputLayout
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.sanqihuyu.corplink.R

/**
 * Click handler chosen by kind: 13 goes back from the target fragment; 23 and 24 check the code
 * typed on the email / SMS second-factor screen.
 */
class ClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            13 -> (target as Fragment).requireActivity().onBackPressedDispatcher.onBackPressed()
            23 -> {
                val fragment = target as LoginV2MfaEmailFragment
                verify(fragment.viewModel, "email", fragment.mBinding.mfaCodeInputLayout, fragment.mBinding.loginBtnNext)
            }
            24 -> {
                val fragment = target as LoginV2MfaMobileFragment
                verify(fragment.viewModel, "mobile", fragment.mBinding.mfaCodeInputLayout, fragment.mBinding.loginBtnNext)
            }
        }
    }

    /** An empty code shows a toast and sends nothing. */
    private fun verify(viewModel: LoginV2ViewModel, type: String, input: CodeInputLayout, button: LoadingButton) {
        // Without a current account the click does nothing: no toast, and the button stays idle.
        val account = viewModel.mCurrentAccount ?: return
        val code = input.code
        if (code.isEmpty()) {
            ToastUtils.showToast(R.string.login_mfa_code_empty)
            return
        }
        // The loading state starts before the request is sent, and this method never ends it.
        button.startLoading()
        // The channel name is "email" for kind 23 and "mobile" for kind 24.
        viewModel.verifyMfaCode("feilian", type, account, code)
    }
}
