package unnamed

import android.os.CountDownTimer
import android.widget.TextView
import com.sanqihuyu.corplink.R

/**
 * Counts down a code's resend interval on a text view, a second at a time. Kind 1 (the OTP verify
 * dialog's timer): "Resend in Ns" while it runs, then "Resend", clickable again.
 */
class CountDownTimerImpl(val view: TextView, millisInFuture: Long, val kind: Int) :
    CountDownTimer(millisInFuture, 1000L) {
    override fun onTick(millisUntilFinished: Long) {
        view.text = view.context.getString(R.string.otp_mfa_resend_in, (millisUntilFinished + 999) / 1000)
    }

    override fun onFinish() {
        view.text = view.context.getString(R.string.otp_mfa_resend)
        view.isEnabled = true
    }
}
