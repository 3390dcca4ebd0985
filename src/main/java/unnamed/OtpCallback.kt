package unnamed

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.fragment.OTPVerifyDialogFragment
import com.bytedance.topgo.viewmodel.MfaViewModel

/**
 * Results for the OTP verify dialog, by kind. 0: the code was verified: the codes no longer need a
 * verification and the dialog closes. 1: a code send answered: true records the send time of the
 * current type (the 60 s resend limit), false stops the countdown so the user can send again.
 * 2: the check of a code failed (the server's message was shown): the field is cleared for
 * another try.
 */
class OtpCallback(val fragment: OTPVerifyDialogFragment, val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val viewModel = fragment.viewModel.value as MfaViewModel
        when (kind) {
            0 -> {
                viewModel.verifyMfaCodeResult.value = null
                if (value == true) {
                    val prefs = OtpPrefs()
                    prefs.kv.encode(prefs.keyNeedVerify, false)
                    fragment.dismissAllowingStateLoss()
                }
            }
            1 -> {
                viewModel.mfaSendResult.value = null
                if (value == true) {
                    val now = System.currentTimeMillis()
                    if (fragment.currentType == "mobile") TopGoApplication.lastMobileCodeTime = now
                    if (fragment.currentType == "email") TopGoApplication.lastEmailCodeTime = now
                } else if (fragment.isAdded) {
                    fragment.countDownTimer?.cancel()
                    fragment.countDownTimer?.onFinish()
                }
            }
            2 -> if (fragment.isAdded) fragment.binding.etCode.setText("")
        }
    }
}
