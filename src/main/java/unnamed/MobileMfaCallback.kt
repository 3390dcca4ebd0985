/*
 * The SMS code screen's observer, whose kind chooses the reaction: kind 0 handles a send result,
 * and any other kind passes the value to onMfaVerified.
 */
package unnamed

import androidx.lifecycle.Observer
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaMobileFragment
import com.sanqihuyu.corplink.R

/** SMS code screen: kind 0 observes the send result, kind 1 the check result. */
class MobileMfaCallback(val fragment: LoginV2MfaMobileFragment, val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val binding = fragment.mBinding
        if (kind == 0) {
            // A null value, or any result other than "success", skips the timestamp, the toast and
            // the countdown.
            if ((value as CommonStringResultBean?)?.result == "success") {
                TopGoApplication.lastMobileCodeSendTime = System.currentTimeMillis()
                ToastUtils.showToast(R.string.login_send_sms_success)
                binding.mfaCodeInputLayout.startCountdown()
            }
        } else {
            onMfaVerified(fragment, binding.loginBtnNext, value)
        }
    }
}
