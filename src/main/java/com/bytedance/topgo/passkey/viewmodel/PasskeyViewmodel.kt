package com.bytedance.topgo.passkey.viewmodel

import android.app.Activity
import android.app.Application
import com.bytedance.topgo.passkey.bean.BeginLoginResponseBean
import unnamed.BaseViewModel
import unnamed.PasskeyCallback
import unnamed.PasskeyLoginTask

/**
 * Passkey sign-in of the sign-in screen (LoginV2ResultCallback kind 6). Its authenticator step is
 * the passkey issue's: until then launchLogin reports that no passkey sign-in ran.
 */
class PasskeyViewmodel(application: Application) : BaseViewModel(application) {
    /** Signs the server's challenge (begin) with a passkey of allowCredentials on activity; task finishes the sign-in. */
    fun launchLogin(begin: BeginLoginResponseBean, allowCredentials: List<Any?>, activity: Activity, task: PasskeyLoginTask, callback: PasskeyCallback) {
        callback.onResult(false)
    }
}
