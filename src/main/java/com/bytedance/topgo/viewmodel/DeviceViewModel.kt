/*
 * Every server call goes through the inherited request with a ValueConsumer, and most of those
 * consumers are empty, so the reports are sent without telling the caller the outcome. Only two
 * results reach observers: getTicketSetting fills ticketSettingBean, and uploadLog fills
 * uploadLogResult. uploadLog zips and uploads on the IO dispatcher, then publishes its result from
 * viewModelScope on the main thread.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.DeviceTicketSettingBean
import com.bytedance.topgo.bean.UploadLogResultBean
import com.tencent.mmkv.MMKV
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BaseViewModel
import unnamed.ValueConsumer
import unnamed.PrepareLogFileCoroutine
import unnamed.Logger
import unnamed.MainApi
import unnamed.SecurityUtils
import unnamed.UploadLogCoroutine

/** This device towards the server: its report, push token, device tickets and remote log collection. */
class DeviceViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Renames the generated getter so it does not clash on the JVM with the explicit
     * getTicketSettingBean() below, which returns the same object.
     */
    @get:JvmName("ticketSettingBeanLiveData")
    val ticketSettingBean = MutableLiveData<DeviceTicketSettingBean?>()
    val uploadLogResult = MutableLiveData<UploadLogResultBean?>()

    fun getTicketSettingBean(): MutableLiveData<DeviceTicketSettingBean?> = ticketSettingBean

    fun reportDeviceInfo(fromLogin: Boolean) {
        val info = mapOf(
            "device_id" to SecurityUtils.getDeviceId(getApplication()),
            "model" to Build.MODEL,
            "os" to "android",
            "os_version" to Build.VERSION.RELEASE,
            "from_login" to fromLogin
        )
        request(MainApi.get().reportDeviceInfo(info), ValueConsumer { })
    }

    /**
     * Reports each VPN disconnect the VPN service saved for later (value 101 in the
     * "vpn_disconnect_tats" store) and forgets it once the server has it.
     */
    fun checkReportVpnDisconnect() {
        val store = MMKV.mmkvWithID("vpn_disconnect_tats")
        // Keys holding any other value are skipped, and a missing int reads as 0, so it is skipped
        // too. Each matching key gets its own request, and the key is removed only in its success
        // consumer, so a failed report stays for the next call.
        for (key in store.all.keys) {
            if (store.decodeInt(key, 0) != 101) continue
            request(MainApi.get().reportVpnDisconnect(mapOf("key" to key)), ValueConsumer { store.remove(key) })
        }
    }

    fun getTicketSetting() {
        request(MainApi.get().getTicketSetting(), ValueConsumer { ticketSettingBean.value = it })
    }

    fun reportDeviceToken(token: String) {
        request(MainApi.get().reportDeviceToken(mapOf("token" to token)), ValueConsumer { })
    }

    fun reportLogCollectResult(result: UploadLogResultBean) {
        request(MainApi.get().reportLogCollectResult(result), ValueConsumer { })
    }

    /**
     * Zips the app's log files (PrepareLogFileCoroutine: fbdir/lg_<ms>.zip) and uploads them to
     * url; the outcome for taskId goes to uploadLogResult.
     */
    fun uploadLog(url: String, taskId: String) {
        viewModelScope.launch {
            // Zipping and the upload both block, so they run on IO. The result is then set through
            // value, because viewModelScope resumes on the main thread.
            val result = withContext(Dispatchers.IO) {
                val zip = Ref.ObjectRef<String?>()
                if (!PrepareLogFileCoroutine(zip)) {
                    Logger.error("DeviceViewModel", "failed to zip logs")
                    zip.element = null
                }
                val uploaded = UploadLogCoroutine(zip, taskId, url)
                // The zip is deleted after the upload attempt, whatever its outcome.
                zip.element?.let { File(it).delete() }
                uploaded
            }
            uploadLogResult.value = result
        }
    }
}
