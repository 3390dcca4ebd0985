package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.ApmConfigBean
import unnamed.BaseViewModel
import unnamed.Consumer2
import unnamed.MainApi

/** The APM config of the tenant. */
class ApmViewModel(application: Application) : BaseViewModel(application) {
    val apmConfigInfo = MutableLiveData<ApmConfigBean?>()

    /** The config goes to apmConfigInfo; done runs after a reply either way. */
    fun getApmConfig(done: () -> Unit) {
        request(MainApi.get().getApmConfig(), Consumer2 {
            apmConfigInfo.value = it
            done()
        }, Consumer2 { done() })
    }
}
