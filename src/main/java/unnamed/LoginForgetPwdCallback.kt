/*
 * Consumes a string event from the forget-password phone screen and either sends a verification
 * code or opens the country-code picker. Which one happens depends only on action.
 */
package unnamed

import android.content.Intent
import com.bytedance.topgo.loginv2.activity.LoginV2CountryCodeActivity
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaMobileFragment
import com.bytedance.topgo.view.PhoneInputLayout
import com.sanqihuyu.corplink.R

/**
 * LoginV2ForgetPwdMfaMobileFragment 中按 action 分派的回调：
 * action = 0: 已输入手机号时发送忘记密码验证码，否则提示输入手机号
 * 其他: 打开国家码选择页面
 */
class LoginForgetPwdCallback(
    private val fragment: LoginV2ForgetPwdMfaMobileFragment,
    private val action: Int
) : ValueConsumer<String?> {

    override fun accept(area: String?) {
        when (action) {
            0 -> {
                // The phone is read from the input layout at call time; a null or empty value
                // shows the input hint toast instead of sending a code.
                val phone = (fragment.binding.phoneInput as PhoneInputLayout).getAllPhone()
                if (!phone.isNullOrEmpty()) {
                    fragment.viewModel.sendCode(
                        "forget_password",
                        "mobile",
                        "mobile",
                        phone
                    )
                } else {
                    ToastUtils.showToast(R.string.login_v2_phone_input_hint)
                }
            }
            else -> {
                // The picker's result returns to this fragment under request code 1002, so any
                // result handling must match that code.
                fragment.startActivityForResult(
                    Intent(fragment.activity, LoginV2CountryCodeActivity::class.java),
                    1002
                )
            }
        }
    }
}
