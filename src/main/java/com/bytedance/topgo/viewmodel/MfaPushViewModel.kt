package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.MfaPushInfoBean
import unnamed.BaseViewModel
import unnamed.Consumer2
import unnamed.MainApi

/** The MFA push requests waiting for the user's confirmation. */
class MfaPushViewModel(application: Application) : BaseViewModel(application) {
    val mfaPushInfo = MutableLiveData<List<MfaPushInfoBean>>()

    fun requestMfaPushInfo() {
        request(MainApi.get().getMfaPushInfo(), Consumer2 { mfaPushInfo.value = it ?: emptyList() })
    }
}
