/*
 * Loads VPN node locations from the server, publishes them through LiveData and reacts to network
 * changes while connected to an "Auto" location. getServerLocations gets the stored list and then
 * the server's answer from the repository. It resolves domains on the IO dispatcher, maps the dots
 * into location beans and passes them to a callback, and optionally to vpnLocationList; it falls
 * back to the stored list while that LiveData is null or empty. performPingResult compares the
 * Auto dot in use with the lowest-delay cached Auto dot, posts a VpnNetworkChangeEvent when the
 * gap is large enough, and refreshes the network location cache. getVpnExports fetches one node's
 * export list into vpnExports.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.vpn.ConnStatus
import com.bytedance.topgo.base.vpn.VpnLocationCacheManager
import com.bytedance.topgo.base.vpn.VpnLocationPingManager
import com.bytedance.topgo.base.vpn.VpnOperatorImplKt
import com.bytedance.topgo.bean.VpnExportListInfoBean
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ApiClient
import unnamed.BaseViewModel
import unnamed.ValueConsumer
import unnamed.DnsResolver
import org.greenrobot.eventbus.EventBus
import unnamed.ResponseCache
import androidx.lifecycle.MutableLiveData
import unnamed.Logger
import unnamed.ServerLocationMapper
import unnamed.VpnNetworkChangeEvent
import unnamed.ApiService
import unnamed.VpnNodeApi
import unnamed.VpnNodeClient
import com.bytedance.topgo.source.AppConfigRepository
import unnamed.VpnListCallback

class VpnLocationViewModel(application: Application) : BaseViewModel(application) {
    companion object {
        const val logTag = "VpnLocationViewModel"

        /** A loaded node list becomes vpnLocationList's value. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onLocationsLoaded(viewModel: VpnLocationViewModel, locations: List<*>?) {
            // The cast checks no element types, a null list sets the value to null, and
            // toMutableList gives the LiveData its own list; setting value directly requires the
            // main thread.
            viewModel.vpnLocationList.value = (locations as List<VpnLocationBean>?)?.toMutableList()
        }
    }

    /**
     * Created on first access from ApiClient's shared Retrofit instance.
     */
    val api: ApiService by lazy { ApiClient.instance.retrofit.create(ApiService::class.java) }

    /** The VPN list (with its stored answer). */
    val repository = AppConfigRepository()

    /**
     * Built from a separate Retrofit client; getVpnExports passes it a full per-node URL.
     */
    val vpnNodeApi: VpnNodeApi by lazy { VpnNodeClient.instance.retrofit.create(VpnNodeApi::class.java) }

    /**
     * Written by onLocationsLoaded and by getServerLocations when notifyLiveData is true; a null
     * or empty value here enables the stored-list fallback.
     */
    var vpnLocationList = MutableLiveData<MutableList<VpnLocationBean>>()
    var vpnExports = MutableLiveData<VpnExportListInfoBean>()

    /**
     * Looks only in the first location named "Auto" and returns its first dot whose name equals
     * the current dot's name; the found flag keeps later duplicates from replacing it. It returns
     * null when there is no current dot, no Auto entry, no dot list or no match.
     */
    private fun getCurrentDot(
        autoLocationTypeBeans: List<VpnLocationBean>,
        currentDotBean: VpnLocationBean.VpnDotBean?
    ): VpnLocationBean.VpnDotBean? {
        if (currentDotBean == null) {
            return null
        }

        var matchedDot: VpnLocationBean.VpnDotBean? = null

        var found = false
        autoLocationTypeBeans.firstOrNull { it.name == "Auto" }?.let {
            it.vpnDotBeans?.let { dotBeans ->
                for (dotBean in dotBeans) {
                    if (currentDotBean.name == dotBean.name) {
                        if (!found) {
                            matchedDot = dotBean
                            found = true
                        }
                    }
                }
            }
        }

        return matchedDot
    }

    /**
     * Scans the Auto entry's dots, skipping any with delay of zero or less; for delays [0, 120,
     * 80, 80] it returns the first 80 dot, because the strict less-than keeps the earlier of equal
     * delays.
     */
    private fun getMinDelayDot(autoLocationTypeBeans: List<VpnLocationBean>): VpnLocationBean.VpnDotBean? {
        var minDelayDotBean: VpnLocationBean.VpnDotBean? = null

        autoLocationTypeBeans.firstOrNull { it.name == "Auto" }?.let {
            it.vpnDotBeans?.let { list ->
                for (dotBean in list) {
                    if (dotBean.delay <= 0) continue
                    if (minDelayDotBean == null || dotBean.delay < minDelayDotBean!!.delay) {
                        minDelayDotBean = dotBean
                    }
                }
            }
        }

        return minDelayDotBean
    }

    /**
     * Only the accessor pair below reads or writes this.
     */
    private var mCloudNodeBean: VpnLocationBean? = null
    fun getMCloudNodeBean() = mCloudNodeBean
    fun setMCloudNodeBean(MCloudNodeBean: VpnLocationBean?) {
        mCloudNodeBean = MCloudNodeBean
    }

    /**
     * A null response makes the !! throw inside runCatching, so it is logged and null is returned;
     * a non-zero code returns null without logging.
     */
    suspend fun getServerLocationsSync(): MutableList<VpnLocationBean>? {
        return runCatching {
            val resp = api.getVpnLocations()!!
            if (resp.code != 0) {
                null
            } else {
                ServerLocationMapper.toLocationBeans(resp.data)
            }
        }.onFailure {
            Logger.e(logTag, "getServerLocationsSync error", it)
        }.getOrNull()
    }

    fun performPingResult() {
        var currentInfo: VpnInfoBean? = null
        val backendEnable = true
        try {
            val operator = VpnOperatorImplKt.getInstance(backendEnable, backendEnable)
            currentInfo = operator.getCurrentStatus()
        } catch (e: Exception) {
            Logger.e(logTag, "[-] get vpn status error = ", e)
        }
        // If getCurrentStatus threw, currentInfo stays null, the check fails and the else branch
        // clears the ping results.
        var isConnected = currentInfo != null && currentInfo?.entity != null && currentInfo?.entity?.status == ConnStatus.ConnStatusSuccess
        val locationBean = currentInfo?.location
        if (isConnected && "Auto" == locationBean?.name) {
            val vpnLocBeans = VpnLocationCacheManager.getVpnLocBeans()
            val minDelayDot = vpnLocBeans?.let { getMinDelayDot(it) }
            val currentDot = vpnLocBeans?.let { getCurrentDot(it, locationBean?.currentDotBean) }
            Logger.i(
                logTag,
                "network changed current use name = ${currentDot?.name} delay = ${currentDot?.delay} " +
                    " now minDelayDot name = ${minDelayDot?.name} " +
                    "delay = ${minDelayDot?.delay}"
            )

            if (minDelayDot != null && currentDot != null && VpnLocationPingManager.getNotifyEnable()) {
                val percent = VpnLocationPingManager.getNotifyThresholdPercent()
                // The threshold is a percentage of the current dot's delay, raised to the fixed
                // minimum: delay 200 with percent 30 gives 60, and a minimum of 50 keeps 60; a
                // best dot at 130 differs by 70, which is at least 60, so the event is posted. A
                // percent of 130 becomes 30 after the modulo.
                var threshold = ((currentDot.delay * (percent % 100)) / 100).toInt()
                val notifyThreshold = VpnLocationPingManager.getNotifyThreshold()
                threshold = Math.max(threshold, notifyThreshold)
                // The names must differ so the dot in use never triggers a notice, and a threshold
                // of zero disables it.
                if (minDelayDot.name != currentDot.name && threshold > 0 && currentDot.delay - minDelayDot.delay >= threshold) {
                    Logger.i(logTag, "notify network change")
                    val event = VpnNetworkChangeEvent()
                    EventBus.getDefault().post(event)
                }
            }

            // Refreshes the locations without touching the LiveData; only a non-empty list
            // overwrites the network cache.
            getServerLocations(
                notifyLiveData = false,
                callback = { list ->
                    if (!list.isNullOrEmpty()) {
                        VpnLocationCacheManager.setNetworkVpnLocBeans(list)
                    }
                },
                errorCallBack = null
            )
        } else {
            // Reached when not connected, or when connected to a location other than Auto.
            VpnLocationPingManager.clearUsePingResult()
        }
    }

    /**
     * Convenience overload that also publishes the result into vpnLocationList.
     */
    fun getServerLocations(callback: ValueConsumer<MutableList<VpnLocationBean>>? = null) {
        getServerLocations(true, callback)
    }

    fun getServerLocations(
        notifyLiveData: Boolean,
        callback: ValueConsumer<MutableList<VpnLocationBean>>? = null,
        errorCallBack: ((Throwable) -> Unit)? = null
    ) {
        val cacheKey = DnsResolver.getStringMd5("/api/vpn/list")
        val formatKey = cacheKey.lowercase()

        // The repository hands out the stored list first (kept for the fallback below), then the
        // server's answer or failure; it stores a successful answer itself.
        repository.fetchVpnList(object : VpnListCallback {
            // Holds the repository's stored response until the fallback below reads it.
            var stored: BaseResponse<List<VpnLocationBean.VpnDotBean>>? = null

            override fun onStored(stored: BaseResponse<List<VpnLocationBean.VpnDotBean>>?) {
                this.stored = stored
            }

            override fun onAnswer(answer: BaseResponse<List<VpnLocationBean.VpnDotBean>>?, failure: Throwable?) {
        // viewModelScope runs on the main dispatcher, so the LiveData value assignments below are
        // allowed, and the work is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            runCatching {
                // A missing answer rethrows the failure into onFailure; if both are null the !!
                // throws there too.
                val resp = answer ?: throw failure!!
                Logger.i(
                    logTag,
                    "[+] get locatons : ${TopGoApplication.getGson().toJson(resp)}"
                )
                // A server-side error code goes to both errorCallBack and handleNetworkError;
                // return@runCatching leaves only the lambda, so the fallback check still runs.
                if (resp.code != 0) {
                    errorCallBack?.invoke(ActionError(resp.code, resp.message, resp.action))
                    handleNetworkError(ActionError(resp.code, resp.message, resp.action), null, false)
                    return@runCatching
                }
                // Domain resolution is moved to the IO dispatcher so it stays off the main thread.
                val resolvedData = withContext(Dispatchers.IO) {
                    ServerLocationMapper.resolveDomains(resp.data)
                    resp.data
                }
                Logger.i(
                    logTag,
                    "[+] get locations for domain resolve : ${TopGoApplication.getGson().toJson(resolvedData)}"
                )
                val data = ServerLocationMapper.toLocationBeans(resp.data)
                callback?.accept(data)

                if (notifyLiveData) {
                    vpnLocationList.value = data
                }
            }.onFailure {
                Logger.e(logTag, "request error", it)
                handleNetworkError(it, null, false)
                errorCallBack?.invoke(it)
            }

            // Fall back to the cached list when nothing has been loaded yet
            if (vpnLocationList.value != null && vpnLocationList.value!!.isEmpty() || vpnLocationList.value == null) {
                // Without a stored response, or with a non-zero stored code, the coroutine ends
                // without calling the callback.
                val info = stored ?: return@launch
                if (info.code != 0) {
                    return@launch
                }

                val resolvedData = withContext(Dispatchers.IO) {
                    ServerLocationMapper.resolveDomains(info.data)
                    info.data
                }
                Logger.i(logTag, "cache dns resolve data = $resolvedData")
                val data = ServerLocationMapper.toLocationBeans(info.data)
                if (notifyLiveData) {
                    vpnLocationList.value = data
                }
                // On this path the callback runs after the LiveData update, the reverse of the
                // order used for a fresh answer.
                callback?.accept(data)
                Logger.i(logTag, "cache data = $info")
            }
        }
            }
        })
    }

    fun getVpnExports(
        apiIp: String,
        nodeId: Int,
        errorCallBack: ((Throwable) -> Unit)? = null
    ) {
        // Builds the node's export URL and hands the request, the vpnExports LiveData and
        // errorCallBack to BaseViewModel's launch helper.
        val url = VpnLocationBean.getApiUrl(apiIp, nodeId) + "/vpn/export"
        launch(
            { vpnNodeApi.getExportList(url) },
            vpnExports,
            errorCallBack
        )
    }

}
