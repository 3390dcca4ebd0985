package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.bean.protobuf.KnockBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ActivityUtils
import unnamed.BaseViewModel
import unnamed.KnockRequestCoroutine
import unnamed.SpaAuthCodeCoroutine

/**
 * SPA (single packet authorization) on the activation's SPA port, through SpaDetectHelper: whether
 * the server asks for a knock, and the auth with a code.
 */
class SpaViewModel(application: Application) : BaseViewModel(application) {
    val mCurrentKnockDetectResp = MutableLiveData<KnockBean.response>()
    val authKnockResp = MutableLiveData<KnockBean.response?>()

    /** A failed knock leaves mCurrentKnockDetectResp unchanged. */
    fun tryDetectSpa() {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) { KnockRequestCoroutine(ActivityUtils.getApiHost(), ActivityUtils.getPort()) }
            if (response != null) mCurrentKnockDetectResp.value = response
        }
    }

    /** authKnockResp gets the auth's reply, or null when the knock failed or SPA is off. */
    fun tryAuthSpa(code: String) {
        viewModelScope.launch {
            authKnockResp.value = withContext(Dispatchers.IO) { SpaAuthCodeCoroutine(ActivityUtils.getApiHost(), ActivityUtils.getPort(), code) }
        }
    }
}
