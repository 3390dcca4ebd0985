/*
 * Fetches the tenant's SDK settings and publishes them in sdkConfigInfo for observers.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.SdkConfigBean
import unnamed.BaseViewModel
import unnamed.ValueConsumer
import unnamed.MainApi

/** The SDK switches of the tenant (system push). */
class SdkConfigViewModel(application: Application) : BaseViewModel(application) {
    val sdkConfigInfo = MutableLiveData<SdkConfigBean?>()

    fun getSdkConfig() {
        // The answer is stored as given, so a null body replaces any earlier value with null.
        request(MainApi.get().getSdkConfig(), ValueConsumer { sdkConfigInfo.value = it })
    }
}
