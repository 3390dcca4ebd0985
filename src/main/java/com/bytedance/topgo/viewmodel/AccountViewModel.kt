package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import unnamed.BaseViewModel
import unnamed.ValueConsumer
import unnamed.SettingsApi

/** Account security's requests: the password change. */
class AccountViewModel(application: Application) : BaseViewModel(application) {
    /** The change's result: the server's "success", or "" when it was refused (its message shows as a toast). */
    val changePwdResult = MutableLiveData<String>()

    fun changePassword(oldPassword: String, newPassword: String) {
        val body = mapOf("old_password" to oldPassword, "new_password" to newPassword)
        request(SettingsApi.get().changePassword(body), ValueConsumer { changePwdResult.value = it?.result.orEmpty() },
            ValueConsumer { changePwdResult.value = "" }, true)
    }
}
