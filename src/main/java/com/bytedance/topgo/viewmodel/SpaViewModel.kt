package com.bytedance.topgo.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.protobuf.KnockBean
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.BaseViewModel
import unnamed.MainApi

/** SPA (single packet authorization): whether the server asks for a knock, and the knock itself. */
class SpaViewModel(application: Application) : BaseViewModel(application) {
    val mCurrentKnockDetectResp = MutableLiveData<KnockBean.response>()
    val authKnockResp = MutableLiveData<KnockBean.response?>()

    fun tryDetectSpa() {
        knock(MainApi.get().knock()) { mCurrentKnockDetectResp.value = it }
    }

    fun tryAuthSpa(code: String) {
        knock(MainApi.get().spaAuth(mapOf("code" to code))) { authKnockResp.value = it }
    }

    /** The protobuf reply goes to target on the main thread; a failed request or an unreadable reply is only logged. */
    private fun knock(call: Call<ResponseBody>, target: (KnockBean.response) -> Unit) {
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    val bytes = response.body()?.bytes() ?: throw IllegalStateException("HTTP " + response.code())
                    val parsed = KnockBean.response.parseFrom(bytes)
                    Handler(Looper.getMainLooper()).post { target(parsed) }
                } catch (e: Exception) {
                    onFailure(call, e)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                handleNetworkError(t, null, false)
            }
        })
    }
}
