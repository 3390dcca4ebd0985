package com.bytedance.topgo.viewmodel

import android.app.Application
import com.bytedance.topgo.bean.LoginV2Result
import unnamed.BaseViewModel
import unnamed.ValueConsumer
import unnamed.LoginApi

/** The RADIUS challenge screen's request, and the answer to a sign-in by scan on another device. */
class LoginViewModelKt(application: Application) : BaseViewModel(application) {
    /** Sends the answer to account's RADIUS challenge; callback hears the next step, or null after a refusal (its message shown). */
    fun challengeByRadius(account: String?, response: String, platform: String, callback: (LoginV2Result?) -> Unit) {
        val body = mapOf("platform" to platform, "account" to (account ?: ""), "response" to response)
        request(LoginApi.get().challengeByRadius(body), ValueConsumer { callback(it) }, ValueConsumer { callback(null) }, true)
    }

    /** Confirms or refuses the scanned token of type ("web" or "mi"); callback hears whether the server took the answer (a refusal's message shown). */
    fun confirmScanLogin(type: String, token: String?, confirm: Boolean, callback: (Boolean) -> Unit) {
        val body = mapOf("token" to (token ?: ""), "type" to type, "action" to if (confirm) "confirm" else "refuse")
        request(LoginApi.get().confirmScanLogin(body), ValueConsumer { callback(true) }, ValueConsumer { callback(false) }, true)
    }
}
