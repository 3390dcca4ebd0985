package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.MfaPushInfoBean
import unnamed.BaseViewModel
import unnamed.ValueConsumer
import unnamed.MainApi
import unnamed.SettingsApi

/** The MFA push requests waiting for the user's confirmation. */
class MfaPushViewModel(application: Application) : BaseViewModel(application) {
    val mfaPushInfo = MutableLiveData<List<MfaPushInfoBean>>()

    fun requestMfaPushInfo() {
        request(MainApi.get().getMfaPushInfo(), ValueConsumer { mfaPushInfo.value = it ?: emptyList() })
    }

    /**
     * Approves (the push's confirm action) or refuses (its cancel action) one request; the list is
     * asked for again after the answer, whatever it was, so the next request shows.
     */
    fun answerMfaPush(push: MfaPushInfoBean, confirm: Boolean) {
        val action = (if (confirm) push.confirmAction else push.cancelAction) ?: if (confirm) "confirm" else "cancel"
        val body = mapOf("message_id" to push.messageId.orEmpty(), "action" to action)
        request(SettingsApi.get().answerMfaPush(body), ValueConsumer { requestMfaPushInfo() },
            ValueConsumer { requestMfaPushInfo() }, true)
    }
}
