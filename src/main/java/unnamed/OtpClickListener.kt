package unnamed

import android.view.View
import com.bytedance.topgo.fragment.OTPVerifyDialogFragment

/**
 * Buttons of the OTP verify dialog, by kind. 0 (negative): switch to the other listed type (SMS or
 * email), or close when there is none. 1 (timer): send a new code. 2 (close icon): close.
 * 3 (positive): check the typed code.
 */
class OtpClickListener(val fragment: OTPVerifyDialogFragment, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val other = fragment.secondaryType
                if (other == null) {
                    fragment.dismiss()
                } else {
                    fragment.secondaryType = fragment.currentType
                    fragment.currentType = other
                    fragment.updateViews()
                }
            }
            1 -> fragment.startCountdown()
            2 -> fragment.dismiss()
            else -> fragment.submitCode()
        }
    }
}
