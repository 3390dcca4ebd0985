package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.LookUpBean
import unnamed.BaseViewModel
import unnamed.Consumer2
import unnamed.LoginApi

/** The account step of the sign-in: which ways the typed account can sign in. */
class LoginViewModel(application: Application) : BaseViewModel(application) {
    var account: String? = null
    val lookUp = MutableLiveData<LookUpBean?>()
    val forgetLookUp = MutableLiveData<LookUpBean?>()

    /** forget: the lookup starts a password reset, and its answer goes to forgetLookUp. */
    fun lookup(account: String?, forget: Boolean) {
        val target = if (forget) forgetLookUp else lookUp
        request(LoginApi.get().lookup(mapOf("account" to (account ?: ""))), Consumer2 { target.value = it },
            Consumer2 { target.value = null }, true)
    }
}
