package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.ApmConfigBean
import unnamed.BaseViewModel
import unnamed.ValueConsumer
import unnamed.MainApi

/** The APM config of the tenant. */
class ApmViewModel(application: Application) : BaseViewModel(application) {
    val apmConfigInfo = MutableLiveData<ApmConfigBean?>()

    /** The config goes to apmConfigInfo; done runs after a reply either way. */
    fun getApmConfig(done: () -> Unit) {
        request(MainApi.get().getApmConfig(), ValueConsumer {
            apmConfigInfo.value = it
            done()
        }, ValueConsumer { done() })
    }
}
