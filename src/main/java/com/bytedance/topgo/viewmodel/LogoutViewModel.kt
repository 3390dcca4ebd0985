package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.TokenBean
import unnamed.BaseViewModel
import unnamed.SettingsApi
import unnamed.ViewModelCallback

/** The sign-out's view model: the server's answer, null when it failed (ViewModelCallback kind 2). */
class LogoutViewModel(application: Application) : BaseViewModel(application) {
    val logoutResult = MutableLiveData<TokenBean?>()

    /** Ends this device's sign-in at the server, or with all every device's; loadingState shows the wait. */
    fun logout(all: Boolean) {
        loadingState.value = true
        ViewModelCallback(this, 2).send(SettingsApi.get().logout(mapOf("all" to all)), false)
    }
}
