package unnamed

import androidx.lifecycle.Observer
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaEmailFragment
import com.sanqihuyu.corplink.R

/** Email code screen: kind 0 observes the send result, kind 1 the check result. */
class EmailMfaCallback(val fragment: LoginV2MfaEmailFragment, val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val binding = fragment.mBinding
        if (kind == 0) {
            if ((value as CommonStringResultBean?)?.result == "success") {
                TopGoApplication.lastEmailCodeSendTime = System.currentTimeMillis()
                ToastUtils.showToast(R.string.login_send_email_success)
                binding.mfaCodeInputLayout.startCountdown()
            }
        } else {
            onMfaVerified(fragment, binding.loginBtnNext, value)
        }
    }
}

/** A checked code (value non-null) leads on from the second factor; loading stops either way. */
internal fun onMfaVerified(fragment: androidx.fragment.app.Fragment, button: com.bytedance.topgo.view.LoadingButton, value: Any?) {
    button.stopLoading()
    if (value != null) {
        (fragment.activity as? com.bytedance.topgo.loginv2.activity.LoginV2MfaActivity)?.performVerifyResult("", value as com.bytedance.topgo.bean.LoginV2Result)
    }
}
