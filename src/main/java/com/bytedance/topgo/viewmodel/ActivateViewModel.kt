package com.bytedance.topgo.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.ActivateInfoBean
import com.sanqihuyu.corplink.R
import unnamed.BaseViewModel
import unnamed.Consumer2
import unnamed.MainApi
import unnamed.ToastUtils

/** Matches an activation code with the company it names. */
class ActivateViewModel(application: Application) : BaseViewModel(application) {
    val pingResult = MutableLiveData<ActivateInfoBean>()
    val isShowLoading = MutableLiveData<Boolean>()

    /**
     * A reply without a domain counts as a failed activation and leaves pingResult unchanged;
     * showToast tells the user about a failure, showLoading marks the request in isShowLoading.
     */
    fun match(code: String, showToast: Boolean, showLoading: Boolean) {
        if (showLoading) isShowLoading.value = true
        request(MainApi.get().match(code), Consumer2 { bean ->
            isShowLoading.value = false
            if (bean == null || TextUtils.isEmpty(bean.domain)) {
                if (showToast) ToastUtils.showToast(R.string.activate_failed)
            } else {
                pingResult.value = bean
            }
        }, Consumer2 { isShowLoading.value = false }, showToast)
    }
}
