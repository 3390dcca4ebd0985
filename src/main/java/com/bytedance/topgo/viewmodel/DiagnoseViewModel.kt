package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.DiagnoseConfigBean
import com.bytedance.topgo.network.BaseResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.AppComponents
import unnamed.BaseViewModel
import unnamed.ValueConsumer
import unnamed.DiagnoseApi
import unnamed.PreferenceStore

/** The network diagnosis' requests: its config from the server, and a run's report to it. */
class DiagnoseViewModel(application: Application) : BaseViewModel(application) {
    /** The config the checks read ("diagnose_config"): the server's, or the one stored before when the request failed. */
    val diagnoseConfig = MutableLiveData<DiagnoseConfigBean?>()

    /** The server's answer to a report; null when none came. */
    val reportResponse = MutableLiveData<BaseResponse<Any>?>()

    fun loadDiagnoseConfig() {
        request(DiagnoseApi.get().getDiagnoseConfig(), ValueConsumer { config ->
            PreferenceStore.getInstance().putObject(config, "diagnose_config")
            diagnoseConfig.value = config
        }, ValueConsumer {
            diagnoseConfig.value = AppComponents.getInstance().getObject("diagnose_config", null) as DiagnoseConfigBean?
        })
    }

    fun report(report: JSONArray) {
        val body = report.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        DiagnoseApi.get().report(body).enqueue(object : Callback<BaseResponse<Any>> {
            override fun onResponse(call: Call<BaseResponse<Any>>, response: Response<BaseResponse<Any>>) {
                reportResponse.postValue(response.body())
            }

            override fun onFailure(call: Call<BaseResponse<Any>>, t: Throwable) {
                handleNetworkError(t, null, false)
                reportResponse.postValue(null)
            }
        })
    }
}
