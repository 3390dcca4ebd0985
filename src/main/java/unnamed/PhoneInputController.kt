package unnamed

import android.widget.Button
import androidx.fragment.app.Fragment

/** Follows a sign-in screen's phone number input: the sign-in button is enabled while it holds a number. */
class PhoneInputController(val host: Fragment) {
    val tag = "PhoneInputController"

    companion object {
        fun setLoginButtonEnabled(host: Fragment, button: Button, enabled: Boolean) {
            if (host.isAdded) {
                button.isEnabled = enabled
            }
        }
    }
}
