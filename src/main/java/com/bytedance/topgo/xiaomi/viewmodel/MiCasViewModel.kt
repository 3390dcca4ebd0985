package com.bytedance.topgo.xiaomi.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.MiUserInfoBean
import unnamed.BaseViewModel
import unnamed.Consumer2
import unnamed.MainApi

/** The Mi account (CAS sign-in) of the user. */
class MiCasViewModel(application: Application) : BaseViewModel(application) {
    val miUserInfoBean = MutableLiveData<MiUserInfoBean?>()

    fun getMiUserInfo(deviceId: String, tgc: String, nonce: String) {
        request(MainApi.get().getMiUserInfo(deviceId, tgc, nonce), Consumer2 { miUserInfoBean.value = it })
    }
}
