package unnamed

import android.content.Intent
import com.bytedance.topgo.loginv2.activity.LoginV2CountryCodeActivity
import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianMobileFragment
import com.bytedance.topgo.view.CodeInputLayout
import com.bytedance.topgo.view.PhoneInputLayout
import com.sanqihuyu.corplink.R

/**
 * Callback of [LoginV2FeilianMobileFragment] whose action is chosen by [kind]:
 *  - 0 → send a code to country code + phone number, or show the input hint
 *        when no phone number was entered
 *  - 1 → log the entered phone number and enable the get-code button
 *        when it is not empty
 *  - 2 → launch the country-code picker activity
 *  - otherwise → refresh the fragment
 */
class PhoneFragmentCallback(
    @JvmField val fragment: LoginV2FeilianMobileFragment,
    @JvmField val kind: Int
) : ValueConsumer<Any> {

    override fun accept(arg: Any?) {
        when (kind) {
            0 -> {
                val phone = arg as String?
                val ui = fragment.mBinding.run { (phoneInput as PhoneInputLayout).phoneNum }
                // The number is read from the input view, not from arg; a null or empty number
                // shows the hint and sends nothing.
                if (ui.isNullOrEmpty()) {
                    // Empty phone -> just show the input hint
                    ToastUtils.showToast(R.string.login_v2_phone_input_hint)
                } else {
                    // The target is the country code and number joined with no separator.
                    fragment.viewModel.sendCode(
                        "feilian",
                        "mobile",
                        "mobile",
                        (fragment.mBinding.phoneInput as PhoneInputLayout).countryCode + ui
                    )
                }
            }
            // arg must be a non-null String, or the !! throws; an empty string disables the
            // get-code button.
            1 -> {
                // phone input changed -> get-code button is enabled for a non-empty number
                val s = arg as String?
                LayoutInflaterUtil.logWithTag("input phone=", s, fragment.logTag)
                (fragment.mBinding.codeInput as CodeInputLayout).setGetCodeEnabled(s!!.length > 0)
            }
            2 -> {
                // country-code picker click
                val s = arg as String?
                val act = fragment.activity
                // Request code 1002 lets the fragment's activity-result handling tell the picker's
                // reply apart.
                fragment.startActivityForResult(
                    Intent(act, LoginV2CountryCodeActivity::class.java),
                    1002
                )
            }
            else -> {
                // Any kind other than 0, 1 or 2 ignores arg and refreshes.
                fragment.refreshView()
            }
        }
    }
}
