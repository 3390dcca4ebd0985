/*
 * Fetches the user's Mi account info for a device id, tgc and nonce, and publishes the reply
 * through miUserInfoBean for observers to read.
 */
package com.bytedance.topgo.xiaomi.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.MiUserInfoBean
import unnamed.BaseViewModel
import unnamed.ValueConsumer
import unnamed.MainApi

/** The Mi account (CAS sign-in) of the user. */
class MiCasViewModel(application: Application) : BaseViewModel(application) {
    val miUserInfoBean = MutableLiveData<MiUserInfoBean?>()

    fun getMiUserInfo(deviceId: String, tgc: String, nonce: String) {
        // The consumer only sets the LiveData value, so observers see each reply that request
        // hands to it.
        request(MainApi.get().getMiUserInfo(deviceId, tgc, nonce), ValueConsumer { miUserInfoBean.value = it })
    }
}
