package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.bean.CommonStringResultBean
import unnamed.BaseViewModel
import unnamed.ValueConsumer
import unnamed.MainApi
import unnamed.ResultCallback

/** The agreements the user must sign again, and signing them. */
class AgreementViewmodel(application: Application) : BaseViewModel(application) {
    val signAgreementInfo = MutableLiveData<AgreementBean>()
    val signAgreementResult = MutableLiveData<CommonStringResultBean?>()

    fun getSignAgreementList() {
        request(MainApi.get().getSignAgreementList(), ValueConsumer { if (it != null) signAgreementInfo.value = it })
    }

    /**
     * signAgreementResult is set after a failure too (null), so a waiting dialog can close;
     * callback hears whether the server signed them.
     */
    @JvmOverloads
    fun signAgreement(keys: IntArray, agree: Boolean, callback: ResultCallback? = null) {
        request(
            MainApi.get().signAgreement(mapOf("keys" to keys.toList(), "agree" to agree)),
            ValueConsumer { signAgreementResult.value = it; callback?.handleResult(true) },
            ValueConsumer { signAgreementResult.value = null; callback?.handleResult(false) },
            true
        )
    }
}
