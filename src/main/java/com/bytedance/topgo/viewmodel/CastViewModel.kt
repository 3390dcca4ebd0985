package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.CastConfigBean
import unnamed.BaseViewModel
import unnamed.Consumer2
import unnamed.MainApi

/** The screen-casting keys of the tenant. */
class CastViewModel(application: Application) : BaseViewModel(application) {
    val castConfigBean = MutableLiveData<CastConfigBean>()

    /** A reply without data leaves castConfigBean unchanged. */
    fun getCastConfig() {
        request(MainApi.get().getCastConfig(), Consumer2 { if (it != null) castConfigBean.value = it })
    }
}
