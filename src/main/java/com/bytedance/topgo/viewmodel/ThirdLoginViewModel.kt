package com.bytedance.topgo.viewmodel

import android.app.Application
import android.net.Uri
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.bean.ThirdPartyLoginInfoBean
import com.bytedance.topgo.bean.ThirdPartyLoginInfoGroupBean
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.network.BaseResponse
import com.sanqihuyu.corplink.R
import java.security.MessageDigest
import java.security.SecureRandom
import unnamed.BaseViewModel
import unnamed.ValueConsumer
import unnamed.CustomLoginInfoCallback
import unnamed.LoginApi
import unnamed.ToastUtils

/**
 * Sign-in through an outside sign-in service (OAuth 2.0 authorization code with PKCE): the code
 * verifier of the sign-in under way, the service it went to, and the code exchange.
 */
class ThirdLoginViewModel(application: Application) : BaseViewModel(application) {
    /** The PKCE code verifier of the sign-in under way. */
    var currentCodeVerifier: String = newCodeVerifier()
    /** The services (with a verifier) of the latest custom-service refresh. */
    val customLoginInfoGroup = MutableLiveData<ThirdPartyLoginInfoGroupBean>()
    /** The service whose authorize page was opened, until its redirect comes back. */
    var pendingService: ThirdPartyLoginInfoBean? = null

    /** A fresh random verifier (43 characters of base64url, RFC 7636). */
    fun newCodeVerifier(): String {
        val bytes = ByteArray(32)
        SecureRandom().nextBytes(bytes)
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    /** The service's authorize page for service with the S256 challenge of verifier. */
    fun authorizeUri(service: ThirdPartyLoginInfoBean, verifier: String): Uri {
        currentCodeVerifier = verifier
        pendingService = service
        val digest = MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII))
        val challenge = Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        return Uri.parse(service.loginUrl).buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", service.appid)
            .appendQueryParameter("redirect_uri", service.schema)
            .appendQueryParameter("scope", service.scope)
            .appendQueryParameter("state", service.state)
            .appendQueryParameter("code_challenge", challenge)
            .appendQueryParameter("code_challenge_method", "S256")
            .build()
    }

    /**
     * The service's redirect: its code is exchanged with the verifier, and the answer goes to
     * onBody. A redirect whose state is not the one sent, or with no sign-in under way, is refused.
     */
    fun finishLogin(redirect: Uri, loginViewModel: LoginV2ViewModel, onBody: (BaseResponse<LoginV2Result>?) -> Any?): Boolean {
        val service = pendingService
        val code = redirect.getQueryParameter("code")
        if (service == null || code == null || redirect.getQueryParameter("state") != service.state) {
            ToastUtils.showToast(R.string.login_third_party_refused)
            return false
        }
        pendingService = null
        val body = mapOf("appid" to service.appid, "code" to code, "code_verifier" to currentCodeVerifier, "redirect_uri" to service.schema)
        loginViewModel.send(LoginApi.get().loginByThirdParty(body), onBody)
        return true
    }

    /** A custom service's settings are fetched again; the callback hears the group, or the error. */
    fun refreshCustomLoginInfoV2(callback: CustomLoginInfoCallback) {
        request(LoginApi.get().getThirdPartyInfo(callback.info.appid), ValueConsumer { service ->
            val group = ThirdPartyLoginInfoGroupBean()
            group.authInfo = listOfNotNull(service)
            group.currentCodeVerifier = newCodeVerifier()
            customLoginInfoGroup.value = group
            callback.onResult(group)
        }, ValueConsumer { callback.onResult(it) })
    }
}
