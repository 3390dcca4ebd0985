/*
 * Routes the result of one login-screen step to LoginV2Activity. The kind fixed at construction
 * chooses both the type the value must have and the activity or view-model call it reaches.
 * Results from third-party login info, user info, passkey start, auth responses, agreement loads
 * and their failures all end in such a call. Null values are skipped in kinds 0, 2 and 3, and
 * passed on as null in kinds 1, 4, 5 and the default branch. A value of the wrong type throws
 * ClassCastException.
 */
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

    override fun invoke(value: Any?): Any? {
        // Each kind fixes the type of value. Any kind outside 0 to 9 treats value as an AgreementBean.
        when (kind) {
            // Starts third-party login directly with the group's code verifier and auth info,
            // without any privacy check.
            0 -> {
                val group = value as ThirdPartyLoginInfoGroupBean?
                if (group != null) {
                    activity.startThirdPartyLogin(group.currentCodeVerifier, group.authInfo)
                }
            }
            1 -> {
                val userInfo = value as UserInfo?
                activity.performUserInfo(userInfo)
            }
            2 -> {
                val tpGroup = value as ThirdPartyLoginInfoGroupBean?
                if (tpGroup != null) {
                    val authInfo = tpGroup.authInfo
                    // The loading dialog is hidden before either dialog opens. The third-party
                    // list opens only once privacy is agreed. Otherwise the privacy dialog
                    // receives a ThirdPartyLoginAction that carries the same auth info and group.
                    activity.hideLoadingDialog()
                    if (!activity.isPrivacyAgreed()) {
                        activity.showPrivacyDialog(ThirdPartyLoginAction(activity, authInfo, tpGroup, 1))
                    } else {
                        LoginV2Activity.showThirdPartyLoginList(activity, authInfo, tpGroup)
                    }
                }
            }
            3 -> {
                val baseResp = value as BaseResponse<*>?
                if (baseResp != null) {
                    // Code 0 counts as success and requires data to be a non-null LoginResult, or
                    // the cast throws. A non-empty url is stored under "otp" before user info is
                    // fetched, and the loading dialog stays up on this path.
                    if (baseResp.code == 0) {
                        if (!TextUtils.isEmpty((baseResp.data as LoginResult).url)) {
                            PreferenceStore.getInstance().putString("otp", (baseResp.data as LoginResult).url)
                        }
                        activity.loginViewModel().getUserInfo()
                    } else {
                        activity.hideLoadingDialog()
                        // Any other code hides loading and passes the response's code, message,
                        // action and logout reason to the view model's network-error handling.
                        activity.loginViewModel().handleNetworkError(
                            ActionError(baseResp.code, baseResp.message, baseResp.action, baseResp.logoutReason)
                        )
                    }
                }
            }
            4 -> {
                val baseResp = value as BaseResponse<*>?
                activity.performAuthResultV2(baseResp)
            }
            5 -> {
                val baseResp = value as BaseResponse<*>?
                activity.performAuthResultV2(baseResp)
            }
            6 -> {
                val beginResp = value as BeginLoginResponseBean
                // Reading passkeyViewModelLazy.value creates the view model on first use. The
                // non-null cast of beginResp throws on a null value. Login launches with an empty
                // list, a PasskeyLoginTask and PasskeyCallback(4).
                val passkeyVM = activity.passkeyViewModelLazy.value as PasskeyViewmodel
                passkeyVM.launchLogin(beginResp, emptyList(), activity,
                    PasskeyLoginTask(activity, null), PasskeyCallback(4))
            }
            7 -> {
                val response = value as Response<*>
                // A null Response throws at the cast, but a null body is passed on as a null
                // BaseResponse.
                activity.performAuthResultV2(response.body() as BaseResponse<*>?)
            }
            8 -> {
                // The throwable is only type-checked. Agreement info is then cleared by passing
                // null.
                value as Throwable
                activity.performAgreementInfo(null)
            }
            9 -> {
                value as Throwable
                activity.hideLoadingDialog()
                // On failure the fallback prefers the view model's custom login info group.
                // Without one, it uses the third-party info from loginAllConfig with the view
                // model's current code verifier. If either value is null, the method returns null
                // instead of Unit and nothing starts.
                val tpGroup = activity.mThirdLoginViewModel.customLoginInfoGroup.value as ThirdPartyLoginInfoGroupBean?
                if (tpGroup != null) {
                    activity.startThirdPartyLogin(tpGroup.currentCodeVerifier, tpGroup.authInfo)
                } else {
                    val loginAll = activity.loginViewModel().loginAllConfig.value
                            as LoginAllConfigBean? ?: return null
                    val authInfo = loginAll.thirdPartyLoginInfo ?: return null
                    activity.startThirdPartyLogin(activity.mThirdLoginViewModel.currentCodeVerifier, authInfo)
                }
            }
            else -> {
                val agreementBean = value as AgreementBean?
                activity.performAgreementInfo(agreementBean)
            }
        }
        // Every branch that finishes normally returns Unit; only the early exits in kind 9 return
        // null.
        return Unit
    }
}
