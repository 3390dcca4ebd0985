package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.bytedance.topgo.fragment.OTPVerifyDialogFragment

/**
 * Text changes of an input field, by kind. 7: the OTP verify dialog's code field: its confirm button
 * is enabled while the field holds a code (submitCode disables it while a check runs).
 */
class TextWatcherAdapter(val target: Any, val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (kind == 7) {
            (target as OTPVerifyDialogFragment).binding.btnPositive.isEnabled = !s.isNullOrEmpty()
        }
    }
}
