package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.LoginResult
import com.bytedance.topgo.bean.LoginSettingBean
import com.bytedance.topgo.bean.LookUpBean
import com.bytedance.topgo.bean.TenantConfigBean
import com.bytedance.topgo.bean.UserInfo
import unnamed.BaseViewModel
import unnamed.ValueConsumer
import unnamed.LoginApi
import unnamed.MainApi
import unnamed.ViewModelLoadCallback

/**
 * The account step of the sign-in: which ways the typed account can sign in; and the sign-in with
 * an initial password (LoginInitPwdFragment): the login, the user's info and the tenant's password
 * rule.
 */
class LoginViewModel(application: Application) : BaseViewModel(application) {
    @JvmField
    var account: String? = null
    val lookUp = MutableLiveData<LookUpBean?>()
    val forgetLookUp = MutableLiveData<LookUpBean?>()
    /** The platform of login(), e.g. "feilian". */
    @JvmField
    var mLoginPlatform: String? = null
    /** The sign-in screen's login setting (its administrator is named in the help). */
    @JvmField
    var loginSetting: LoginSettingBean? = null
    /** Answer of login(); null after a refusal (its message was shown). */
    @JvmField
    val loginResult = MutableLiveData<LoginResult?>()
    @JvmField
    val userInfo = MutableLiveData<UserInfo>()
    @JvmField
    val tenantConfig = MutableLiveData<TenantConfigBean>()

    /**
     * forget: the lookup starts a password reset, and its answer goes to forgetLookUp; otherwise
     * to lookUp (ViewModelLoadCallback: null after a failure).
     */
    fun lookup(account: String?, forget: Boolean) {
        this.account = account
        ViewModelLoadCallback(this, this, forget).send(LoginApi.get().lookup(mapOf("account" to (account ?: ""))), true)
    }

    /** The account screens' sign-in with account and password on mLoginPlatform. */
    fun login(account: String?, pwd: String) {
        val body = mapOf("type" to (mLoginPlatform ?: "feilian"), "account" to (account ?: ""), "password" to pwd)
        request(LoginApi.get().loginV1(body), ValueConsumer { loginResult.value = it }, ValueConsumer { loginResult.value = null }, true)
    }

    fun getUserInfo() {
        request(MainApi.get().getUserInfo(), ValueConsumer { if (it != null) userInfo.value = it }, null, true)
    }

    fun getTenantConfig() {
        request(MainApi.get().getTenantConfig(), ValueConsumer { if (it != null) tenantConfig.value = it }, null, true)
    }
}
