package unnamed

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.bytedance.topgo.fragment.HomeFragment

/**
 * Delayed steps of a fragment, by kind. 2: the Wi-Fi connect screen closes after its success
 * toast; 11: the home page's OTP actions sheet opens; 16: the focused field of the OTP verify
 * dialog gets the keyboard.
 */
class FragmentTask(val fragment: Any, val kind: Int) : Runnable {
    override fun run() {
        val target = fragment as? Fragment ?: return
        if (!target.isAdded) return
        when (kind) {
            2 -> target.activity?.finish()
            11 -> {
                val home = target as HomeFragment
                HomeLayoutCallback(home, 0).onValueChanged(home.mBinding.layoutOtp.otpList.isNotEmpty())
            }
            16 -> {
                val focused = target.view?.findFocus() ?: target.dialogFocus() ?: return
                val imm = focused.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    private fun Fragment.dialogFocus() =
        (this as? androidx.fragment.app.DialogFragment)?.dialog?.currentFocus
}
