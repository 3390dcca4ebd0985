package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.VpnSettingBean
import unnamed.BaseViewModel
import unnamed.MainApi
import unnamed.ViewModelCallback

/** The about screen's view model: the server's settings (ViewModelCallback kind 0). */
class AboutViewModel(application: Application) : BaseViewModel(application) {
    val settingInfo = MutableLiveData<VpnSettingBean>()

    /** The server's settings, with its update offer, to settingInfo. */
    fun requestSettingInfo() {
        ViewModelCallback(this, 0).send(MainApi.get().getSetting(), false)
    }
}
