/*
 * Fetches the settings through AppConfigRepository and passes the outcome to a ViewModelCallback:
 * code 0 hands over the data, and any other reply, or no reply at all, becomes an error.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.VpnSettingBean
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.source.AppConfigRepository
import retrofit2.Response
import unnamed.BaseViewModel
import unnamed.ConfigCallback
import unnamed.ViewModelCallback

/** The about screen's view model: the server's settings (ViewModelCallback kind 0). */
class AboutViewModel(application: Application) : BaseViewModel(application) {
    val settingInfo = MutableLiveData<VpnSettingBean>()

    /** The server's settings, with its update offer, to settingInfo (the server's answer, not a stored one). */
    fun requestSettingInfo() {
        val callback = ViewModelCallback(this, 0)
        AppConfigRepository().fetchSetting(object : ConfigCallback<VpnSettingBean> {
            override fun onAnswer(answer: Response<BaseResponse<VpnSettingBean>>?, failure: Throwable?) {
                val body = answer?.body()
                // A null answer or body falls through to the last branch: the thrown failure if
                // there is one, else an ActionError with the HTTP status code, or -1 when there is
                // no response.
                when {
                    body != null && body.code == 0 -> callback.loadSuccess(body.data)
                    // A body with a nonzero code becomes an ActionError carrying the server's
                    // code, message, action and logout reason.
                    body != null -> callback.loadFail(ActionError(body.code, body.message, body.action, body.logoutReason))
                    else -> callback.loadFail(failure ?: ActionError(answer?.code() ?: -1, answer?.message(), null))
                }
            }

            // Left empty, so only onAnswer reports a result.
            override fun onStored(stored: Response<BaseResponse<VpnSettingBean>>?) {
            }
        })
    }
}
