package com.bytedance.topgo.loginv2.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.LoginSettingBean
import com.bytedance.topgo.bean.LoginV2Result
import unnamed.BaseViewModel
import unnamed.Consumer2
import unnamed.LoginApi

/**
 * State and requests of the sign-in screens, shared by the fragments of one activity: the
 * first-factor login, then the second-factor code sent by email or SMS and its check.
 */
class LoginV2ViewModel(application: Application) : BaseViewModel(application) {
    /** The first-factor platform the user signs in with (e.g. "ldap"). */
    var mLoginPlatform: String? = null
    val mLoginSettingData = MutableLiveData<LoginSettingBean>()
    /** The latest accepted first-factor login: its next step. */
    val mLoginV2Result = MutableLiveData<LoginV2Result>()
    /** The account signing in, and its masked email and phone number for the second factor. */
    var mCurrentAccount: String? = null
    var mCurrentSecEmail: String? = null
    var mCurrentSecMobile: String? = null
    var mCurrentAgreementBean: AgreementBean? = null
    /** Answers of sendMfaCode and verifyMfaCode; null after a failed request (its message was shown). */
    val sendMfaCodeResult = MutableLiveData<CommonStringResultBean?>()
    val verifyMfaCodeResult = MutableLiveData<LoginV2Result?>()
    /** Answer of sendCode; null after a failed request. */
    val sendCodeResult = MutableLiveData<CommonStringResultBean?>()

    /**
     * Signs in with account and password. callback hears the result, or null when the server
     * refused (its message is shown as a toast); an accepted result also goes to mLoginV2Result.
     */
    fun loginByPwd(platform: String, type: String, account: String, pwd: String, callback: (LoginV2Result?) -> Unit) {
        val body = mapOf("platform" to platform, "type" to type, "account" to account, "password" to pwd)
        request(LoginApi.get().loginByPwd(body), Consumer2 { result ->
            mCurrentAccount = account
            val next = result?.next
            if (next != null) {
                mCurrentSecEmail = next.email
                mCurrentSecMobile = next.mobile
            }
            callback(result)
            mLoginV2Result.value = result
        }, Consumer2 { callback(null) }, true)
    }

    /** type is "email" or "mobile". */
    fun sendMfaCode(platform: String, type: String, account: String) {
        val body = mapOf("platform" to platform, "type" to type, "account" to account)
        request(LoginApi.get().sendMfaCode(body), Consumer2 { sendMfaCodeResult.value = it },
            Consumer2 { sendMfaCodeResult.value = null }, true)
    }

    fun verifyMfaCode(platform: String, type: String, account: String, code: String) {
        val body = mapOf("platform" to platform, "type" to type, "account" to account, "code" to code)
        request(LoginApi.get().verifyMfaCode(body), Consumer2 { verifyMfaCodeResult.value = it },
            Consumer2 { verifyMfaCodeResult.value = null }, true)
    }

    /**
     * Sends a code outside sign-in, e.g. scene "forget_password": by type ("email" or "mobile")
     * to account, whose kind accountType names.
     */
    fun sendCode(scene: String, type: String, accountType: String, account: String) {
        val body = mapOf("scene" to scene, "type" to type, "account_type" to accountType, "account" to account)
        request(LoginApi.get().sendCode(body), Consumer2 { sendCodeResult.value = it },
            Consumer2 { sendCodeResult.value = null }, true)
    }
}
