package com.bytedance.topgo.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.ActivateInfoBean
import com.bytedance.topgo.bean.UserPrivacyBean
import com.bytedance.topgo.network.BaseResponse
import com.sanqihuyu.corplink.R
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url
import unnamed.ApiClient
import unnamed.BaseViewModel
import unnamed.Logger
import unnamed.PreferenceStore
import unnamed.ViewModelCallback
import unnamed.ViewModelLoadCallback

/**
 * Matches an activation code with the company it names, at the activation service (the setting
 * "activate_server" in the Global store, else R.string.activate_server), or at the server a code
 * given as a URL names. Its privacy text comes from the same service.
 */
class ActivateViewModel(application: Application) : BaseViewModel(application) {
    val pingResult = MutableLiveData<ActivateInfoBean>()
    val isShowLoading = MutableLiveData<Boolean>()
    private val userPrivacy = MutableLiveData<String>()

    fun getUserPrivacy(): MutableLiveData<String> = userPrivacy

    /**
     * A reply without a domain counts as a failed activation and leaves pingResult unchanged;
     * showToast tells the user about a failure (the server's message), showLoading marks the
     * request in isShowLoading (ViewModelLoadCallback kind 0).
     */
    fun match(code: String, showToast: Boolean, showLoading: Boolean) {
        if (showLoading) isShowLoading.value = true
        val server = if (code.startsWith("http://") || code.startsWith("https://")) code.trimEnd('/') else activateServer()
        ViewModelLoadCallback(this, showToast).send(ActivateApi.get().match("$server/api/activate/match", code), false)
    }

    /** The privacy text to show before activation reaches getUserPrivacy() (ViewModelCallback kind 1). */
    fun requestUserPrivacy() {
        ViewModelCallback(this, 1).send(ActivateApi.get().privacy(activateServer() + "/api/activate/privacy"), false)
    }

    private fun activateServer(): String {
        val setting = PreferenceStore.getInstance().getGlobalString("activate_server")
        return (if (TextUtils.isEmpty(setting)) getResourceString(R.string.activate_server) else setting!!).trimEnd('/')
    }

    companion object {
        /**
         * Stores what activation found (as MainActivity.updateActivateInfo does) with the code, and
         * rebuilds the app's client so it trusts the server's certificate.
         */
        @JvmStatic
        fun saveActivateInfo(code: String, bean: ActivateInfoBean) {
            val store = PreferenceStore.getInstance()
            val global = PreferenceStore.get(4, "Global")
            store.putGlobalString("activate_code", code)
            store.putGlobalString("activate_host", bean.domain)
            store.putGlobalString("activate_name", bean.name)
            store.putGlobalString("activate_backup_domain", bean.backupDomain)
            global.putBoolean("activate_enable_backup_domain", bean.enableBackupDomain)
            try {
                if (!TextUtils.isEmpty(bean.spaPort)) global.mmkv.putInt("activate_spa_port", Integer.parseInt(bean.spaPort)).apply()
            } catch (e: NumberFormatException) {
                Logger.error("ActivateActivity", "format spa port error", e)
            }
            global.putBoolean("activate_spa_enable", bean.spaEnable)
            val cert = bean.cert
            if (bean.enableSelfSigned && cert != null && cert.contains("-----BEGIN CERTIFICATE-----")) {
                // keep only the PEM part of the certificate
                store.putGlobalString("self_signed_cert", cert.substring(cert.indexOf("-----BEGIN CERTIFICATE-----")))
            }
            ApiClient.instance = ApiClient()
        }
    }
}

/** The activation service's requests (absolute URLs: no server is stored before activation). */
interface ActivateApi {
    @GET
    fun match(@Url url: String, @Query("code") code: String): Call<BaseResponse<ActivateInfoBean>>

    @GET
    fun privacy(@Url url: String): Call<BaseResponse<UserPrivacyBean>>

    companion object {
        fun get(): ActivateApi = ApiClient.instance.retrofit.create(ActivateApi::class.java)
    }
}
