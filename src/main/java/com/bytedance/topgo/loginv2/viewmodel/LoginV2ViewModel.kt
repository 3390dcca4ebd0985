package com.bytedance.topgo.loginv2.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.CountryInfoListBean
import com.bytedance.topgo.bean.LoginAllConfigBean
import com.bytedance.topgo.bean.LoginResult
import com.bytedance.topgo.bean.LoginSettingBean
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.bean.UnitDetailBean
import com.bytedance.topgo.bean.UnitGroupBean
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import retrofit2.Call
import retrofit2.Response
import unnamed.BaseViewModel
import unnamed.ValueConsumer
import unnamed.LoginApi
import unnamed.MainApi

/**
 * State and requests of the sign-in screens, shared by the fragments of one activity: the login
 * settings and agreements, the first-factor login (password, code, RADIUS), then the second factor
 * and its check, and the signed-in user's info.
 */
class LoginV2ViewModel(application: Application) : BaseViewModel(application) {
    /** The first-factor platform the user signs in with (e.g. "ldap"). */
    var mLoginPlatform: String? = null
    val mLoginSettingData = MutableLiveData<LoginSettingBean>()
    /** The latest accepted first-factor login: its next step. */
    val mLoginV2Result = MutableLiveData<LoginV2Result?>()
    /** The account signing in, and its masked email and phone number for the second factor. */
    var mCurrentAccount: String? = null
    var mCurrentSecEmail: String? = null
    var mCurrentSecMobile: String? = null
    var mCurrentAgreementBean: AgreementBean? = null
    /** Whether the server's step (a new password in place of the initial one) may be skipped (its can_skip). */
    var canSkip = false
    /** Answers of sendMfaCode and verifyMfaCode; null after a failed request (its message was shown). */
    val sendMfaCodeResult = MutableLiveData<CommonStringResultBean?>()
    val verifyMfaCodeResult = MutableLiveData<LoginV2Result?>()
    /** Answer of sendCode; null after a failed request. */
    val sendCodeResult = MutableLiveData<CommonStringResultBean?>()
    /** The login settings (mLoginSettingData holds their login setting). */
    val loginAllConfig = MutableLiveData<LoginAllConfigBean>()
    /** The signed-in user, after getUserInfo. */
    val userInfoData = MutableLiveData<UserInfo>()

    /** A request refused with code 3036 (no permission): the screen shows the error tips instead of a toast. */
    val errorTips = MutableLiveData<ActionError?>()
    /** Answer of resetPassword; null after a refusal (its message was shown). */
    val resetPasswordResult = MutableLiveData<LoginV2Result?>()
    /** The organisation units to choose among (getUnitGroup), and the unit chosen (submitUnit; null after a refusal). */
    val unitGroup = MutableLiveData<UnitGroupBean?>()
    val submitUnitResult = MutableLiveData<UnitDetailBean?>()

    override fun handleNetworkError(e: Throwable, message: String?, showToast: Boolean) {
        if (e is ActionError && e.errorCode == 3036) {
            Handler(Looper.getMainLooper()).post { errorTips.value = e }
            return
        }
        super.handleNetworkError(e, message, showToast)
    }

    /** A failed request hides the screen's loading dialog; its message was shown. */
    private val stopLoading = ValueConsumer<Throwable> { loadingState.value = false }

    fun getLoginConfig() {
        request(LoginApi.get().getLoginSetting(), ValueConsumer { config ->
            if (config != null) {
                mLoginSettingData.value = config.loginSetting
                loginAllConfig.value = config
            }
        }, stopLoading, true)
    }

    fun getLoginAgreement(onData: (AgreementBean?) -> Any?, onError: (Throwable) -> Any?) {
        request(LoginApi.get().getLoginAgreement(), ValueConsumer { onData(it) }, ValueConsumer { onError(it) })
    }

    fun getUserInfo() {
        request(MainApi.get().getUserInfo(), ValueConsumer { userInfoData.value = it }, stopLoading, true)
    }

    /** Signs in with a code sent by SMS or email (type "mobile" or "email") to account. */
    fun loginByCode(platform: String, type: String, account: String, code: String, onResult: (LoginV2Result?) -> Any?, onError: (Throwable) -> Any?) {
        val body = mapOf("platform" to platform, "type" to type, "account" to account, "code" to code)
        request(LoginApi.get().loginByCode(body), ValueConsumer { onResult(it) }, ValueConsumer { onError(it) }, true)
    }

    /** RADIUS sign-in: the next step is usually the RADIUS challenge. */
    fun loginByRadius(account: String, pwd: String, onResult: (LoginV2Result?) -> Any?, onError: (Throwable) -> Any?) {
        val body = mapOf("platform" to "feilian", "account" to account, "password" to pwd)
        request(LoginApi.get().loginByRadius(body), ValueConsumer { mCurrentAccount = account; onResult(it) }, ValueConsumer { onError(it) }, true)
    }

    /** The account screens' sign-in; the whole answer goes to onBody (null without one). */
    fun loginV1(type: String, account: String, pwd: String, onBody: (BaseResponse<LoginResult>?) -> Any?) {
        mCurrentAccount = account
        send(LoginApi.get().loginV1(mapOf("type" to type, "account" to account, "password" to pwd)), onBody)
    }

    /** Checks a second factor (type "otp" or "password"); the whole answer goes to onBody. */
    fun verifyMfa(platform: String, type: String, account: String, code: String, onBody: (BaseResponse<LoginV2Result>?) -> Any?) {
        val body = mapOf("platform" to platform, "type" to type, "account" to account, "code" to code)
        send(LoginApi.get().verifyMfaCode(body), onBody)
    }

    fun getCountryCodes(onData: (CountryInfoListBean?) -> Any?, onError: (Throwable) -> Any?) {
        request(LoginApi.get().getCountryCodes(), ValueConsumer { onData(it) }, ValueConsumer { onError(it) })
    }

    /** Hands the whole answer (or null when there is none) to onBody on the main thread. */
    fun <T> send(call: Call<BaseResponse<T>>, onBody: (BaseResponse<T>?) -> Any?) {
        val main = Handler(Looper.getMainLooper())
        call.enqueue(object : retrofit2.Callback<BaseResponse<T>> {
            override fun onResponse(call: Call<BaseResponse<T>>, response: Response<BaseResponse<T>>) {
                main.post { onBody(response.body()) }
            }

            override fun onFailure(call: Call<BaseResponse<T>>, t: Throwable) {
                handleNetworkError(t)
                main.post { onBody(null) }
            }
        })
    }

    /**
     * Signs in with account and password. callback hears the result, or null when the server
     * refused (its message is shown as a toast); an accepted result also goes to mLoginV2Result.
     */
    fun loginByPwd(platform: String, type: String, account: String, pwd: String, callback: (LoginV2Result?) -> Unit) {
        val body = mapOf("platform" to platform, "type" to type, "account" to account, "password" to pwd)
        request(LoginApi.get().loginByPwd(body), ValueConsumer { result ->
            mCurrentAccount = account
            val next = result?.next
            if (next != null) {
                mCurrentSecEmail = next.email
                mCurrentSecMobile = next.mobile
            }
            callback(result)
            mLoginV2Result.value = result
        }, ValueConsumer { callback(null) }, true)
    }

    /** type is "email" or "mobile". */
    fun sendMfaCode(platform: String, type: String, account: String) {
        val body = mapOf("platform" to platform, "type" to type, "account" to account)
        request(LoginApi.get().sendMfaCode(body), ValueConsumer { sendMfaCodeResult.value = it },
            ValueConsumer { sendMfaCodeResult.value = null }, true)
    }

    fun verifyMfaCode(platform: String, type: String, account: String, code: String) {
        val body = mapOf("platform" to platform, "type" to type, "account" to account, "code" to code)
        request(LoginApi.get().verifyMfaCode(body), ValueConsumer { verifyMfaCodeResult.value = it },
            ValueConsumer { verifyMfaCodeResult.value = null }, true)
    }

    /**
     * Sends a code outside sign-in, e.g. scene "forget_password": by type ("email" or "mobile")
     * to account, whose kind accountType names.
     */
    fun sendCode(scene: String, type: String, accountType: String, account: String) {
        val body = mapOf("scene" to scene, "type" to type, "account_type" to accountType, "account" to account)
        request(LoginApi.get().sendCode(body), ValueConsumer { sendCodeResult.value = it },
            ValueConsumer { sendCodeResult.value = null }, true)
    }

    /** Checks a forgotten password's code (type "email", "mobile" or "otp"); onResult hears the next step, or null after a refusal. */
    fun verifyForgetCode(type: String, account: String, code: String, onResult: (LoginV2Result?) -> Any?) {
        val body = mapOf("type" to type, "account" to account, "code" to code)
        request(LoginApi.get().verifyForgetCode(body), ValueConsumer { onResult(it) }, ValueConsumer { onResult(null) }, true)
    }

    /** Sets mCurrentAccount's new password; source is "forget_password" or "feilian" (the initial password). */
    fun resetPassword(source: String, pwd: String) {
        val body = mapOf("scene" to source, "account" to (mCurrentAccount ?: ""), "password" to pwd)
        request(LoginApi.get().resetPassword(body), ValueConsumer { resetPasswordResult.value = it },
            ValueConsumer { resetPasswordResult.value = null }, true)
    }

    /** Skips the step action ("ForgetPassword" or "ChangeInitPassword"); the sign-in result goes to mLoginV2Result. */
    fun skip(action: String) {
        val body = mapOf("action" to action, "account" to (mCurrentAccount ?: ""))
        request(LoginApi.get().skip(body), ValueConsumer { mLoginV2Result.value = it }, stopLoading, true)
    }

    fun getUnitGroup() {
        request(LoginApi.get().getUnitGroup(mCurrentAccount ?: ""), ValueConsumer { unitGroup.value = it }, stopLoading, true)
    }

    /** type is "select" (value: the unit's union id) or "code" (value: the typed unit code). */
    fun submitUnit(type: String, value: String) {
        val body = mapOf("type" to type, "value" to value, "account" to (mCurrentAccount ?: ""))
        request(LoginApi.get().submitUnit(body), ValueConsumer { submitUnitResult.value = it },
            ValueConsumer { submitUnitResult.value = null }, true)
    }
}
