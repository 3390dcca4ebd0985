package unnamed

import android.text.TextUtils
import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.bean.LoginAllConfigBean
import com.bytedance.topgo.bean.LoginResult
import com.bytedance.topgo.bean.ThirdPartyLoginInfoGroupBean
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.passkey.bean.BeginLoginResponseBean
import com.bytedance.topgo.passkey.viewmodel.PasskeyViewmodel
import retrofit2.Response

// Login screen callback whose behaviour is selected by [kind].
class LoginV2ResultCallback(
    val activity: LoginV2Activity,
    val kind: Int
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        val p = p1
        val b = activity
        // Each kind fixes the type of p. Any kind outside 0 to 9 treats p as an AgreementBean.
        when (kind) {
            0 -> {
                val group = p as ThirdPartyLoginInfoGroupBean?
                if (group != null) {
                    b.startThirdPartyLogin(group.currentCodeVerifier, group.authInfo)
                }
            }
            1 -> {
                val userInfo = p as UserInfo?
                b.performUserInfo(userInfo)
            }
            2 -> {
                val tpGroup = p as ThirdPartyLoginInfoGroupBean?
                if (tpGroup != null) {
                    val authInfo = tpGroup.authInfo
                    // The loading dialog is hidden before either path. Without privacy consent,
                    // the login list is shown only through the privacy dialog's action.
                    b.hideLoadingDialog()
                    if (!b.isPrivacyAgreed()) {
                        b.showPrivacyDialog(ThirdPartyLoginAction(b, authInfo, tpGroup, 1))
                    } else {
                        LoginV2Activity.showThirdPartyLoginList(b, authInfo, tpGroup)
                    }
                }
            }
            3 -> {
                val baseResp = p as BaseResponse<*>?
                if (baseResp != null) {
                    // Code 0 means success. A non-empty url is stored under "otp", then user info
                    // is fetched. Any other code is rebuilt into an ActionError from the response
                    // fields.
                    if (baseResp.code == 0) {
                        if (!TextUtils.isEmpty((baseResp.data as LoginResult).url)) {
                            PreferenceStore.getInstance().putString("otp", (baseResp.data as LoginResult).url)
                        }
                        b.loginViewModel().getUserInfo()
                    } else {
                        b.hideLoadingDialog()
                        b.loginViewModel().handleNetworkError(
                            ActionError(baseResp.code, baseResp.message, baseResp.action, baseResp.logoutReason)
                        )
                    }
                }
            }
            4 -> {
                val baseResp = p as BaseResponse<*>?
                b.performAuthResultV2(baseResp)
            }
            5 -> {
                val baseResp = p as BaseResponse<*>?
                b.performAuthResultV2(baseResp)
            }
            6 -> {
                val beginResp = p as BeginLoginResponseBean
                val passkeyVM = b.passkeyViewModelLazy.value as PasskeyViewmodel
                passkeyVM.launchLogin(beginResp, emptyList(), b,
                    PasskeyLoginTask(b, null), PasskeyCallback(4))
            }
            7 -> {
                val response = p as Response<*>
                // A missing body is passed on as null.
                b.performAuthResultV2(response.body() as BaseResponse<*>?)
            }
            8 -> {
                // The throwable's content is not used; agreement info is cleared with null.
                p as Throwable
                b.performAgreementInfo(null)
            }
            9 -> {
                p as Throwable
                b.hideLoadingDialog()
                // The token info group is preferred. Otherwise the login config's third-party info
                // is used, and if either is absent nothing is started.
                val tpGroup = b.mThirdLoginViewModel.customLoginInfoGroup.value as ThirdPartyLoginInfoGroupBean?
                if (tpGroup != null) {
                    b.startThirdPartyLogin(tpGroup.currentCodeVerifier, tpGroup.authInfo)
                } else {
                    val loginAll = b.loginViewModel().loginAllConfig.value
                            as LoginAllConfigBean? ?: return null
                    val authInfo = loginAll.thirdPartyLoginInfo ?: return null
                    b.startThirdPartyLogin(b.mThirdLoginViewModel.currentCodeVerifier, authInfo)
                }
            }
            else -> {
                val agreementBean = p as AgreementBean?
                b.performAgreementInfo(agreementBean)
            }
        }
        // Every path that reaches this line returns UnitResult.VALUE; only the early exits in kind
        // 9 return null.
        return Unit
    }
}
