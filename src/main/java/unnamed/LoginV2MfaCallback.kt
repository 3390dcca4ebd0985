/*
 * Routes a login result to the MFA activity according to kind. Kind 0 passes a UserInfo on; every
 * other kind reads a verification response, hides the loading dialog, then forwards the result or
 * reports the error.
 */
package unnamed

import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.loginv2.activity.LoginV2MfaActivity
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError

class LoginV2MfaCallback(
    val activity: LoginV2MfaActivity,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val info = value as UserInfo
                activity.performUserInfo(info)
            }
            else -> {
                val response = value as BaseResponse<LoginV2Result>?
                activity.hideLoadingDialog()
                // A null response stops after the dialog is hidden, and code 0 without data also
                // does nothing further.
                response?.let {
                    if (it.code == 0) {
                        val result = it.data
                        if (result != null) {
                            activity.performVerifyResult("", result)
                        }
                    } else {
                        val error = ActionError(it.code, it.message, it.action, it.logoutReason)
                        activity.viewModel.handleNetworkError(error)
                    }
                }
            }
        }
    }
}
