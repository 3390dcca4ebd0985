/*
 * Reacts to two events for the email login screen, chosen by kind. Kind 0 reads the fragment's
 * email field and asks the view model to send a code, and any other kind hands off to
 * onSendCodeResult.
 */
package unnamed

import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianEmailFragment
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel

class FeilianEmailCallback(val fragment: LoginV2FeilianEmailFragment, val kind: Int) : ValueConsumer<Any?> {


    override fun accept(value: Any?) {
        when (kind) {
            0 -> {
                // The cast throws ClassCastException when value is null or not a String.
                val reason = value as String
                with(fragment){
                    val email = mBinding.emailInput.text.toString()
                    if (email.isEmpty()) {
                        ToastUtils.showToast(0, emailTip)
                        // The labelled return leaves only the with block, so an empty field shows
                        // the tip and no code is requested.
                        return@with
                    }
                    (viewModelLazy.value as LoginV2ViewModel).sendCode(
                        "feilian",
                        "email",
                        "email",
                        email
                    )

                }
            }

            else -> {
                // value must be a Boolean. onSendCodeResult runs whatever its value.
                val sendSuccess = value as Boolean
                fragment.onSendCodeResult()
            }
        }
    }

}
