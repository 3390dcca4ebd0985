package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.LookUpBean
import unnamed.BaseViewModel
import unnamed.LoginApi
import unnamed.ViewModelLoadCallback

/** The account step of the sign-in: which ways the typed account can sign in. */
class LoginViewModel(application: Application) : BaseViewModel(application) {
    var account: String? = null
    val lookUp = MutableLiveData<LookUpBean?>()
    val forgetLookUp = MutableLiveData<LookUpBean?>()

    /**
     * forget: the lookup starts a password reset, and its answer goes to forgetLookUp; otherwise
     * to lookUp (ViewModelLoadCallback: null after a failure).
     */
    fun lookup(account: String?, forget: Boolean) {
        this.account = account
        ViewModelLoadCallback(this, this, forget).send(LoginApi.get().lookup(mapOf("account" to (account ?: ""))), true)
    }
}
