/*
 * Keeps one shared operator that drives a bound VPN service: it asks for VPN permission, binds the
 * service through VpnCommunicate, loads and pings server locations, builds a connect request and
 * calls the remote manager on the IO dispatcher, then turns each result into EventBus events and
 * analytics reports. The flags isWantConnectVpn, isConnecting and isConnected, together with
 * location_current_request_type, tie these asynchronous steps together. A connect request sets the
 * wish flag. The bind callback, the permission result or a finished location load then calls
 * doConnectVpn, once a bound service and cached locations are both present. When enabled, a
 * Handler polls the service once a second and posts connected or idle status events, which stay
 * silent while a connect is in progress. Disconnect, mode change and location change follow the
 * same pattern: a remote call off the main thread, then a success or fail handler.
 */
package com.bytedance.topgo.base.vpn

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Handler
import android.os.RemoteException
import android.widget.Toast
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.viewmodel.VpnLocationViewModel
import com.google.gson.reflect.TypeToken
import com.sanqihuyu.corplink.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.MultiCallbackListener
import unnamed.AppContextProvider
import unnamed.AppScope
import org.greenrobot.eventbus.EventBus
import unnamed.EventReporter
import unnamed.NetworkStatusUtil
import unnamed.Logger
import unnamed.Callback
import unnamed.ThreadUtils
import unnamed.TimeFormatUtils
import unnamed.ToastUtils
import unnamed.ApiService
import unnamed.VpnConnectFailEvent
import unnamed.VpnConnectStatusEvent
import unnamed.VpnConnectionInfoEvent
import unnamed.VpnDisconnectFailEvent
import unnamed.VpnLocationChangeEvent
import unnamed.VpnLocationLoadedEvent
import unnamed.VpnModeChangeEvent
import unnamed.VpnServiceBoundEvent
import unnamed.VpnPreferences
import wireguard.Wireguard

/**
 * Instances come only from getInstance, so both constructor flags are fixed by whichever caller
 * creates the singleton first. Later calls with other values get that same instance back.
 */
class VpnOperatorImplKt private constructor(
    private val isUpdateNodeDelay: Boolean,
    private val isUpdateVpnStatus: Boolean
) : IVpnOperator {
    // vpnService 是否绑定上
    private var isVpnBind = false

    // 用户是否想连接VPN
    private var isWantConnectVpn = false

    /**
     * Set to true only by the status poll when the service reports success, and cleared by
     * setStatusInit. Without startStatusQuery running, isConnected() keeps returning false.
     */
    private var isConnected = false
    /**
     * True from connectVpn until the connect succeeds or fails, or until permission is denied.
     * While it is true, notifyConnSuccess and notifyConnectVpn post nothing, so polling cannot
     * publish a status in the middle of a connect.
     */
    private var isConnecting = false
    /**
     * Remote interface taken from the bind callback. It is null until the service is first bound,
     * and every remote path checks it before use.
     */
    private var mVpnManager: VpnManager? = null
    /**
     * Tells the location-load handlers whether a connect is waiting on the result. Every load
     * outcome, success or fail, puts it back to NORMAL.
     */
    private var location_current_request_type = LOCATION_REQUEST_TYPE_NORMAL
    /**
     * Handler() uses the Looper of the thread that builds the singleton. The first getInstance
     * call must therefore run on a Looper thread, and the polling runnable runs on that thread.
     */
    private val mHandler = Handler()
    private val mVpnLocationViewModel =
        VpnLocationViewModel(TopGoApplication.getInstance())

    /**
     * The service is created through the shared Retrofit client on the first getApi call. Kotlin's
     * default lazy makes that creation synchronized.
     */
    private val apiService: ApiService by lazy { ApiClient.instance.retrofit.create(ApiService::class.java) }

    private var mVpnCommunicate: VpnCommunicate? = null

    init {
        location_current_request_type = LOCATION_REQUEST_TYPE_NORMAL
        // Runs when VpnCommunicate reports the service bound. It stores the remote manager and
        // marks the bind. If a connect is pending, it connects at once when locations are cached;
        // otherwise it starts a location fetch in CONNECT mode, so that onLoadLocationSuccess
        // finishes the connect.
        mVpnCommunicate = VpnCommunicate(TopGoApplication.getInstance()) { _ ->
            mVpnManager = mVpnCommunicate?.vpnManager
            isVpnBind = true
            if (isWantConnectVpn) {
                if (VpnLocationCacheManager.isHasVpnLocation()) {
                    Logger.d(logTag, "connectVpn by VpnCommunicate onServiceConnected")
                    doConnectVpn()
                } else {
                    location_current_request_type = LOCATION_REQUEST_TYPE_CONNECT

                    mVpnLocationViewModel.getServerLocations { result -> perfomVpnLocation(result) }
                }
            }
            // Posted on every bind, including binds where no connect was wanted, and only after
            // the connect decision above.
            EventBus.getDefault().post(VpnServiceBoundEvent())
        }
    }

    companion object {
        private const val logTag = "VpnOperatorImplKt"

        /** The pinged locations replace the shown ones (MultiCallbackListener's location kind). */
        @Suppress("UNCHECKED_CAST")
        fun onLocationSelected(list: List<*>?, operator: VpnOperatorImplKt?, location: VpnLocationBean?) {
            // Unchecked cast. A null list makes this line throw, while an element of the wrong
            // type fails only later, when it is read.
            val locations = list as List<VpnLocationBean?>
            // With a null operator nothing happens. Otherwise the shown locations are replaced
            // with the given list and the view model is asked to publish the ping result.
            operator?.run {
                VpnLocationCacheManager.setVpnLocBeans(locations)
                mVpnLocationViewModel.performPingResult()
            }
        }
        /**
         * Request code passed to startActivityForResult for the system VPN consent dialog, and
         * matched again in onActivityResult.
         */
        const val VPN_ACTIVITY_CODE_VPNPERMISSION: Int = 0x100

        // 查询vpn locations location
        const val LOCATION_REQUEST_TYPE_NORMAL: Int = VPN_ACTIVITY_CODE_VPNPERMISSION
        /**
         * The location request types reuse the value 0x100 (256) for NORMAL and 257 for CONNECT.
         * They are compared only with location_current_request_type, never with activity request
         * codes.
         */
        const val LOCATION_REQUEST_TYPE_CONNECT: Int = VPN_ACTIVITY_CODE_VPNPERMISSION + 1


        @Volatile
        private var instance: VpnOperatorImplKt? = null
        fun getInstance(
            isUpdateNodeDelay: Boolean,
            isUpdateVpnStatus: Boolean
        ): VpnOperatorImplKt {
            return instance ?: synchronized(this) {
                instance ?: VpnOperatorImplKt(isUpdateNodeDelay, isUpdateVpnStatus)
                    .also { instance = it }
            }
        }

        /**
         * Sets tryCount back to 0 on every dot of the location, so that a later connect or
         * location change counts retries from zero. A null location is a no-op.
         */
        fun resetLocationsTryCount(locationBean: VpnLocationBean?) {
            if (locationBean != null) {
                for (vpnDotBean in locationBean.vpnDotBeans) {
                    vpnDotBean.tryCount = 0
                }
            }
        }
    }

    /**
     * Asks the bound service for its live status over the binder. It returns null before the first
     * bind, and RemoteException from the binder reaches the caller.
     */
    @Throws(RemoteException::class)
    fun getCurrentStatus(): VpnInfoBean? {
        return if (mVpnManager != null) {
            mVpnManager!!.vpnStatus
        } else {
            null
        }
    }

    fun getApi(): ApiService {
        return this.apiService
    }

    /**
     * On the UI thread, a connect that was waiting for locations is ended: a toast is shown and
     * onConnectFail(null) posts a fail event with null fields. In every case the request type goes
     * back to NORMAL.
     */
    fun onLoadLocationFail() {
        ThreadUtils.runOnUiThread {
            if (location_current_request_type == LOCATION_REQUEST_TYPE_CONNECT) {
                ToastUtils.showToast(
                    Toast.LENGTH_LONG,
                    TopGoApplication.getInstance().getString(R.string.vpn_cant_find_vpn_locations)
                )
                onConnectFail(null)
                isConnecting = false
            }
            location_current_request_type = LOCATION_REQUEST_TYPE_NORMAL
        }
        // Sticky, so a subscriber that registers later still receives the last load outcome.
        EventBus.getDefault().postSticky(VpnLocationLoadedEvent())
    }

    fun onLoadLocationSuccess(locations: List<VpnLocationBean?>) {
        // The shown list is seeded from the network only when it is empty, so a list already
        // holding ping results is not overwritten. The network copy is always replaced.
        if (!VpnLocationCacheManager.hasVpnLocations()) {
            VpnLocationCacheManager.setVpnLocBeans(locations, true)
        }
        VpnLocationCacheManager.setNetworkVpnLocBeans(locations)

        // A waiting connect goes ahead before the new ping below starts, so it uses the locations
        // as they are cached right now.
        if (location_current_request_type == LOCATION_REQUEST_TYPE_CONNECT) {
            Logger.d(logTag, "ConnectVpn by onLoadLocationSuccess LOCATION_REQUEST_TYPE_CONNECT")
            doConnectVpn()
        }

        location_current_request_type = LOCATION_REQUEST_TYPE_NORMAL
        // Nulls are filtered out for the ping itself. When the ping finishes, a
        // MultiCallbackListener built with kind 0, the unfiltered list and this operator handles
        // the result.
        VpnLocationPingManager.execute(locations.filterNotNull()) {
            MultiCallbackListener(0, locations, this).handleResult(null)
        }

        EventBus.getDefault().postSticky(VpnLocationLoadedEvent())
    }

    fun onConnectSuccess(status: VpnInfoBean?, totalDuration: Long) {
        // Both flags are cleared before notifyConnSuccess runs, because that method posts the
        // connection info event only when isConnecting is false. In the reverse order no info
        // event would be sent.
        isConnecting = false
        isWantConnectVpn = false
        Logger.d(
            logTag,
            "onConnectSuccess isWantConnectVpn = $isWantConnectVpn isConnecting = $isConnecting"
        )
        notifyConnSuccess(status)
        if (status != null) {
            val eventDimension = generateVpnEventDimension(status)
            val attr = JSONObject()
            attr.put("total_duration", totalDuration)
            // Time since the service's recorded connectTime. For example, a connectTime 1500 ms
            // before now gives node_duration = 1500.
            attr.put(
                "node_duration",
                System.currentTimeMillis() - status.getEntity().connectTime
            )
            attr.put("node_control_api_duration", status.getEntity().apiDuration)
            attr.put("node_data_api_duration", status.getEntity().dataDuration)
            attr.put("node_data_api_duration", status.getEntity().dataDuration)
            // The handshake retry count is zero-based, so a connect on the first dot with 0
            // retries reports node_try_count = 1.
            attr.put("node_try_count", status.handshakeRetryDotCount + 1)
            EventReporter.report(
                "vpn_connection_status",
                eventDimension,
                attr
            )
        }
        // For an Auto location this snapshots the ping results that led to this connection.
        saveAutoPingResult(status)
        vpnOperatorComplete()
    }

    fun onConnectFail(status: VpnInfoBean?) {
        isConnecting = false
        isWantConnectVpn = false
        Logger.d(
            logTag,
            "onConnectFail isWantConnectVpn = $isWantConnectVpn isConnecting = $isConnecting"
        )
        // With no status only a bare fail event is posted and nothing is reported. With a status,
        // connectFailDialog picks the event's code and message.
        if (status == null) {
            EventBus.getDefault().post(VpnConnectFailEvent(null, null, null))
        } else {
            connectFailDialog(status)
            val eventDimension = generateVpnEventDimension(status)
            // Serialization is only for the log line, and its exceptions are swallowed so the
            // report below is still sent.
            try {
                Logger.d(
                    logTag, "onConnectFail failMsg = " +
                            TopGoApplication.getGson().toJson(eventDimension)
                )
            } catch (ignore: Exception) {
            }
            EventReporter.report("vpn_connection_status", eventDimension, null)
        }
        vpnOperatorComplete()
    }


    fun onDisconnectComplete(status: VpnInfoBean?, totalDuration: Long) {
        // Posts the idle status through setStatusInit(null). Because no status is passed, this
        // path never raises a connect-fail event.
        setVpnStatusDisConnected()
        // The dots this session tried stay marked in the cached locations; the next connect
        // starts from zero tries.
        resetLocationsTryCount(status?.location)
        vpnOperatorComplete()
        if (status != null) {
            val eventDimension = generateVpnEventDimension(status)
            val locationBean = status.location
            val dotBean = locationBean.currentDot
            // The disconnect report names the dot the session was on: its API IP and name, added
            // only when the location has a current dot.
            if (dotBean != null) {
                eventDimension["ip"] = dotBean.getApiIp()
                eventDimension["name"] = dotBean.name
            }
            val attr = JSONObject()
            attr.put("duration", totalDuration)
            EventReporter.report("vpn_disconnect_status", eventDimension, attr)
        }
    }

    fun onDisconnectFail(failMesg: String?) {
        // Besides the event, the only other step is the common completion hook.
        EventBus.getDefault().post(VpnDisconnectFailEvent())
        vpnOperatorComplete()
    }

    fun onVpnModeChangeSuccess(result: VpnInfoBean) {
        // The info event goes out only when the result reports success and no connect is in
        // progress. The mode event always follows.
        notifyConnSuccess(result)
        EventBus.getDefault().post(VpnModeChangeEvent(true))
    }

    fun onVpnModeChangeFail(errMsg: String?) {
        // A failed mode change is shown as disconnected before the failure event is posted.
        setVpnStatusDisConnected()
        EventBus.getDefault().post(VpnModeChangeEvent(false))
    }

    fun onVpnLocationChangeSuccess(status: VpnInfoBean?) {
        notifyConnSuccess(status)
        // Sticky, like the failure event below, so a screen opened later still sees the outcome of
        // the last location change.
        EventBus.getDefault().postSticky(VpnLocationChangeEvent(true))
        saveAutoPingResult(status)
    }

    fun onVpnLocationChangeFail(errMsg: String?) {
        setVpnStatusDisConnected()
        EventBus.getDefault().postSticky(VpnLocationChangeEvent(false))
    }

    override fun startStatusQuery() {
        // The runnable posts itself again every 1000 ms, and each run polls the service through
        // setVpnStatus. Nothing happens when polling was disabled at construction. Calling this
        // twice runs two loops, and stopStatusQuery ends both.
        if (isUpdateVpnStatus) {
            mHandler.post(object : Runnable {
                override fun run() {
                    setVpnStatus()
                    // vpn update
                    mHandler.postDelayed(this, 1000L)
                }
            })
        }
    }

    override fun stopStatusQuery() {
        if (isUpdateVpnStatus) {
            // Passing null clears every pending runnable and message on this handler, the polling
            // runnable included.
            mHandler.removeCallbacksAndMessages(null)
        }
    }

    private fun doConnectVpn() {
        // The request is built on the UI thread. With no location it stops with a fail event
        // asking for at least one location; otherwise the remote connect runs on the IO dispatcher
        // inside AppScope.
        ThreadUtils.runOnUiThread {
            val vpnInfoBean = buildVpnInfoBean()
            if (vpnInfoBean.getLocation() == null) {
                EventBus.getDefault()
                    .post(
                        VpnConnectFailEvent(
                            vpnInfoBean.getEntity().status,
                            vpnInfoBean.getEntity().errorCode,
                            TopGoApplication.getInstance().getString(R.string.vpn_location_atleast_one)
                        )
                    )
                return@runOnUiThread
            }
            isConnecting = true
            // do connect vpn
            AppScope.launch {
                withContext(Dispatchers.IO) {
                    connectToVpn(vpnInfoBean)
                }
            }

        }
    }

    private fun buildVpnInfoBean(): VpnInfoBean {
        // The mode is chosen first because the location choice depends on it. The request also
        // carries every node API IP and the full-mode exclusion result taken from the location
        // cache.
        var mode = VpnUtils.getFitVpnMode(TopGoApplication.getInstance())
        var location = VpnUtils.getFitVpnLocation(TopGoApplication.getInstance(), mode)
        val vpnInfoBean = VpnInfoBean()
        vpnInfoBean.setMode(mode)
        vpnInfoBean.setLocation(location)
        vpnInfoBean.setApps(null)
        vpnInfoBean.allNodeIps = VpnLocationCacheManager.getAllNodeApiIps()

        vpnInfoBean.fullModeExcludeIpResult = VpnLocationCacheManager.getFullModeExcludeIpResult()

        // 云端节点更新
        if (location.isCloudNode) {
            vpnInfoBean.setExportId(VpnPreferences.getExportId())
        }
        return vpnInfoBean
    }

    /**
     * The checks run in a fixed order. Without a manager, both flags are cleared and it returns
     * with no event. A null request is replaced by the service's current status. No network
     * reports a failure. A dead binder triggers a rebind and returns, leaving the bind callback to
     * continue the connect while isWantConnectVpn is still true.
     */
    suspend fun connectToVpn(vpnInfo: VpnInfoBean?) {
        if (mVpnManager == null) {
            isWantConnectVpn = false
            isConnecting = false
            return
        }
        var vpnInfo = vpnInfo
        if (vpnInfo == null) {
            try {
                vpnInfo = mVpnManager?.vpnStatus
                if (vpnInfo != null) {
                    // A status reused from the service still holds retry counts from its last
                    // attempt, so the dot retry counter and every dot's tryCount are cleared
                    // first.
                    vpnInfo.resetHandshakeRetryDotCount()
                    resetLocationsTryCount(vpnInfo.location)
                }
            } catch (ignore: Exception) {
            }
        }

        if (!NetworkStatusUtil.isNetworkAvailable(AppContextProvider.getInstance().getContext())) {
            Logger.d(logTag, "[+] no network")
            if (vpnInfo?.getEntity() != null) {
                // NetworkNotAvailable is one of the statuses that connectFailDialog never turns
                // into a current-node ping failure. When vpnInfo is null, onConnectFail(null)
                // posts only the bare fail event.
                vpnInfo.getEntity().status = ConnStatus.NetworkNotAvailable
            }
            onConnectFail(vpnInfo)
            return
        }
        val iBinder = mVpnManager?.asBinder()
        if (iBinder == null || !iBinder.isBinderAlive) {
            mVpnCommunicate?.bindVpnService()
            Logger.d(logTag, "mVpnManager isBinderAlive = false")
            return
        }
        var reVpnInfo: VpnInfoBean? = null
        // The timer starts before performDetecting, so total_duration includes any ping wait
        // (about 2.1 s at most) and any location refetch done there.
        val start = System.currentTimeMillis()
        try {
            vpnInfo = performDetecting(vpnInfo)
            Logger.d(logTag, "connectVpn by VpnOperatorImplKt")
            reVpnInfo = mVpnManager?.connectVpn(vpnInfo)
        } catch (ie: Exception) {
            Logger.e(logTag, "[-] connect vpn failed", ie)
        }
        // A null result, from an exception or from the service itself, becomes a synthetic
        // VpnUnderService status, so the fail event and report still carry a code.
        if (reVpnInfo == null) {
            val connState = VpnInfoBean()
            connState.getEntity().status = ConnStatus.VpnUnderService
            onConnectFail(connState)
        } else if (reVpnInfo.getEntity().status != ConnStatus.ConnStatusSuccess) {
            onConnectFail(reVpnInfo)
        } else {
            val totalTime = System.currentTimeMillis() - start
            onConnectSuccess(reVpnInfo, totalTime)
        }
    }

    override fun bindService(activity: Activity) {
        // Clearing the wish means the bind callback only binds and does not start a connect.
        // Binding happens only when VpnService.prepare returns null, meaning consent is already
        // held.
        isWantConnectVpn = false
        Logger.d(logTag, "bindService  isWantConnectVpn = $isWantConnectVpn")
        if (VpnService.prepare(activity) == null) {
            mVpnCommunicate?.bindVpnService()
        }
    }

    override fun connectVpn(activity: Activity, callback: OnPermissionCallback) {
        // Only the flags are set here. The actual connect starts once the permission result is
        // delivered to onActivityResult with VPN_ACTIVITY_CODE_VPNPERMISSION and RESULT_OK.
        isWantConnectVpn = true
        isConnecting = true
        Logger.d(
            logTag, "connectVpn  isWantConnectVpn = $isWantConnectVpn isConnecting = $isConnecting"
        )

        requestVpnPermission(activity, callback)
    }

    override fun disconnectVpn() {
        isWantConnectVpn = false
        Logger.d(logTag, "disconnectVpn isWantConnectVpn = $isWantConnectVpn")
        // Fire-and-forget: the outcome arrives through onDisconnectComplete or onDisconnectFail,
        // which realDisconnectVpn calls.
        AppScope.launch {
            withContext(Dispatchers.IO) {
                realDisconnectVpn()
            }
        }
    }

    fun disconnectVpnWithCallBack(callback: Callback) {
        AppScope.launch {
            // The disconnect runs on IO and the boolean result is delivered to the callback on the
            // main dispatcher.
            val ret = withContext(Dispatchers.IO) {
                realDisconnectVpn()
            }
            withContext(Dispatchers.Main) {
                callback.onResult(ret)
            }
        }
    }

    override fun changeVpnMode() {
        // A remote mode change is attempted only when the service reports success and is bound,
        // and then on a worker thread. In every other case, including an exception while reading
        // the status, a success event is posted without contacting the service.
        var changeVpnMode = true
        try {
            var status: VpnInfoBean? = null
            val vpnManager = mVpnCommunicate?.vpnManager
            if (vpnManager != null) {
                status = vpnManager.vpnStatus
                if (status != null && status.getEntity() != null &&
                    status.getEntity().status.code == ConnStatus.ConnStatusSuccess.code &&
                    isVpnBind
                ) {
                    changeVpnMode = false
                    ThreadUtils.runOnWorkerThread { realChangeMode() }
                }
            }
        } catch (e: Exception) {

            Logger.e(logTag, "[-] failed to get vpn status", e)
        }
        if (changeVpnMode) {
            EventBus.getDefault().post(VpnModeChangeEvent(true))
        }
    }

    override fun changeVpnNode(callback: Callback) {
        var isSuccess = false
        var status: VpnInfoBean? = null
        try {
            val vpnManager = mVpnCommunicate?.vpnManager
            if (vpnManager != null) {
                status = vpnManager.vpnStatus
                if (status != null && status.getEntity() != null &&
                    status.getEntity().status.code == ConnStatus.ConnStatusSuccess.code
                ) {
                    isSuccess = true
                }
            }
        } catch (e: Exception) {
            Logger.e(logTag, "[-] failed to get vpn status", e)
        }
        // Only for a live, bound connection are the mode and location re-picked from current
        // settings on the service's own status, which is then handed to realChangeLocation. The
        // callback runs on the main dispatcher.
        if (isSuccess && isVpnBind) {
            val mode = VpnUtils.getFitVpnMode(TopGoApplication.getInstance())
            val location = VpnUtils.getFitVpnLocation(TopGoApplication.getInstance(), mode)
            if (status != null) {
                status.setMode(mode)
                status.setLocation(location)
                if (location.isCloudNode) {
                    status.setExportId(VpnPreferences.getExportId())
                }
            }
            val finalVpnStatus = status
            AppScope.launch {
                val result = withContext(Dispatchers.IO) {
                    realChangeLocation(finalVpnStatus)
                }
                withContext(Dispatchers.Main) {
                    callback.onResult(result)
                }
            }
            return
        }
        // When not connected, the change is reported as successful at once on the caller's thread,
        // with a sticky event.
        callback.onResult(true)
        EventBus.getDefault().postSticky(VpnLocationChangeEvent(true))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d(logTag, "onActivityResult request = $requestCode")
        if (requestCode == VPN_ACTIVITY_CODE_VPNPERMISSION) {
            // The service is started, then either bound, with the bind
            // callback continuing the connect, or connected directly when the binder is alive.
            if (resultCode == Activity.RESULT_OK) {
                // The VPN service is started before any bind attempt, so it is running on both
                // branches below.
                val wgaService = Intent(TopGoApplication.getInstance(), WgaVpnService::class.java)
                TopGoApplication.getInstance().startService(wgaService)

                // A null manager or dead binder means a rebind, and the bind callback continues
                // the connect. With a live binder the connect continues right here.
                if (mVpnManager == null ||
                    mVpnManager!!.asBinder() == null || !mVpnManager!!.asBinder().isBinderAlive
                ) {
                    mVpnCommunicate?.bindVpnService()
                } else {
                    if (isWantConnectVpn) {
                        if (VpnLocationCacheManager.isHasVpnLocation()) {
                            Logger.d(logTag, "connectVpn by onActivityResult")
                            doConnectVpn()
                        } else {
                            // No cached locations, so a fetch runs in CONNECT mode and
                            // onLoadLocationSuccess performs the connect.
                            location_current_request_type = LOCATION_REQUEST_TYPE_CONNECT

                            mVpnLocationViewModel.getServerLocations { result ->
                                perfomVpnLocation(
                                    result
                                )
                            }
                        }
                    }
                }
            } else {
                val vpnManager = mVpnCommunicate?.vpnManager
                if (vpnManager != null) {
                    try {
                        // On denial the service is told to disconnect with a null status, and any
                        // error from that call is ignored.
                        vpnManager.disconnectVpn(null)
                    } catch (e: Exception) {
                    }
                }
                val message = TopGoApplication.getInstance().getString(R.string.vpn_permission_allow_hint)
                showToast(message)
                Logger.d(
                    logTag,
                    " (wg0) [+] onActivityResult Failed : user not allow app to create vpn connection"
                )
                // Both flags are cleared before setStatusInit, because notifyConnectVpn posts
                // nothing while isConnecting is true. In this order the idle status reaches the
                // UI.
                isConnecting = false
                isWantConnectVpn = false
                setStatusInit(null)
            }
        }
    }

    fun refreshVpnLocation() {
        // The request type is left as it is, so a connect already waiting on locations still
        // completes when this fetch returns.
        mVpnLocationViewModel.getServerLocations { result -> perfomVpnLocation(result) }
    }

    fun requestNodeDetection() {
        Logger.d(logTag, "try requestNodeDetection")
        // With the ping cache enabled and a non-empty network list, that list is pinged again and
        // published without a server fetch.
        if (VpnLocationPingManager.getCacheEnable()) {
            if (VpnLocationCacheManager.getNetworkVpnLocBeans() != null
                && !VpnLocationCacheManager.getNetworkVpnLocBeans().isEmpty()
            ) {
                VpnLocationPingManager.execute(VpnLocationCacheManager.getNetworkVpnLocBeans()) {
                    VpnLocationCacheManager.setVpnLocBeans(
                        VpnLocationCacheManager.getNetworkVpnLocBeans()
                    )
                    mVpnLocationViewModel.performPingResult()
                }
                return
            }
        }
        // The server fetch runs in NORMAL mode, so it also cancels any CONNECT continuation still
        // waiting on a location load.
        location_current_request_type = LOCATION_REQUEST_TYPE_NORMAL
        mVpnLocationViewModel.getServerLocations { result -> perfomVpnLocation(result) }
    }

    override fun requestVpnLocation() {
        requestNodeDetection()
    }

    /**
     * When permission is already held, the callback receives the same request code with RESULT_OK,
     * matching the result of a granted system dialog.
     */
    override fun requestVpnPermission(activity: Activity, callback: OnPermissionCallback) {
        val intent = VpnService.prepare(activity)
        if (intent != null) {
            Logger.v(logTag)
            // The system consent dialog is shown, and its result comes back through the activity's
            // onActivityResult with this request code.
            activity.startActivityForResult(intent, VPN_ACTIVITY_CODE_VPNPERMISSION)
        } else {
            callback.toString()
            Logger.v(logTag)
            callback.onActivityResultCallback(VPN_ACTIVITY_CODE_VPNPERMISSION, Activity.RESULT_OK, null)
        }
    }

    override fun isConnected(): Boolean {
        return isConnected
    }

    fun isConnecting(): Boolean {
        return isConnecting
    }

    fun logout() {
        isWantConnectVpn = false
        disconnectVpn()
    }

    override fun destroy() {
        try {
            mVpnCommunicate?.unbindVpnService()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Declared as a fun interface so callers can pass a lambda.
     */
    fun interface OnPermissionCallback {
        fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?)
    }

    /**
     * Builds report dimensions: mode name, channel, status and message. The channel is tcp only
     * when the Wireguard net type is 1; it falls back to udp when the call throws and the default
     * 0 stays.
     */
    private fun generateVpnEventDimension(status: VpnInfoBean): HashMap<String, String> {
        val eventDimension = HashMap<String, String>()
        var vpnNetType = 0
        try {
            vpnNetType = Wireguard.getVpnNetType().toInt()
        } catch (t: Throwable) {
        }
        val mode = status.mode.name
        eventDimension["mode"] = mode
        eventDimension["channel"] = (if (vpnNetType == 1) "tcp" else "udp")

        val code = status.getEntity().status
        when (code) {
            ConnStatus.ConnStatusSuccess -> {
                eventDimension["status"] = "0" // 错误码
            }

            // ConnStatusOther carries the service's own error code and message, which replace the
            // enum's generic ones.
            ConnStatus.ConnStatusOther -> {
                eventDimension["status"] = status.entity.errorCode.toString() // 错误码
                eventDimension["msg"] = status.entity.errorMessage
            }

            else -> {
                eventDimension["status"] = status.getEntity().status.code.toString() // 错误码
                eventDimension["msg"] = status.getEntity().status.msg
            }
        }
        return eventDimension
    }

    fun showToast(msg: String) {
        try {
            // The toast is always shown on the UI thread, whatever thread called this.
            ThreadUtils.runOnUiThread { ToastUtils.showToast(Toast.LENGTH_SHORT, msg) }
        } catch (e: Exception) {
            Logger.e(
                logTag, "[-] failed to saveNode otp", e
            )
        }
    }

    private fun connectFailDialog(status: VpnInfoBean?) {
        // Missing status data means no event at all.
        if (status == null || status.getEntity() == null || status.getEntity().status == null) {
            return
        }
        val connectStatus = status.getEntity().status

        val code: Int
        // For ConnStatusOther the code and message come from the entity's errorCode and
        // errorMessage; for any other status they come from the enum.
        val msg: String?
        if (status.getEntity().status == ConnStatus.ConnStatusOther) {
            code = status.getEntity().errorCode
            msg = status.getEntity().errorMessage
        } else {
            code = status.getEntity().status.code
            msg = status.getEntity().status.msg
        }
        // A manually chosen (non-Auto) location whose current dot failed its ping is reported as
        // ConnStatusCurrentNodePingFailed, unless the cause was no network or a certificate config
        // error. The original code and message still go with the event.
        if (connectStatus != ConnStatus.NetworkNotAvailable &&
            connectStatus != ConnStatus.ConfigCertError &&
            status.location != null && !status.location.isAuto &&
            status.location.currentDot != null && status.location.currentDot.isPingFailed
        ) { // 当前节点不通上报异常
            EventBus.getDefault()
                .post(
                    VpnConnectFailEvent(
                        ConnStatus.ConnStatusCurrentNodePingFailed, code, msg
                    )
                )
        } else {
            EventBus.getDefault().post(
                VpnConnectFailEvent(
                    status.entity.status, code, msg
                )
            )
        }
    }

    /**
     * Only a successful status produces an info event. The location name is force-unwrapped, so a
     * success with an unnamed location throws here.
     */
    private fun notifyConnSuccess(status: VpnInfoBean?) {
        if (status == null ||
            status.getEntity() == null ||
            status.getEntity().status == null
        ) {
            return
        }
        if (status.getEntity().status.code != ConnStatus.ConnStatusSuccess.code) {
            return
        }
        val pingName = status.location.name
        val upFlow = status.getEntity().statisticInfo.sendQps
        val downFlow = status.getEntity().statisticInfo.receiveQps
        val connectTime = status.getEntity().connectTime
        // A connectTime of 0 or less means no start time is known, so the duration stays
        // "00:00:00"; otherwise it is the time elapsed until now, formatted.
        var connectDuration = "00:00:00"
        if (connectTime > 0) {
            val nowTime = System.currentTimeMillis()
            connectDuration = TimeFormatUtils.formatDuration(nowTime - connectTime)
        }
        // Suppressed while a connect is running. onConnectSuccess clears the flag first so that
        // its own call gets through.
        if (!isConnecting) {
            val infoEvent = VpnConnectionInfoEvent().apply {
                mode = status.mode.mode
                connLine = pingName!!
                flowUpSpeed = upFlow
                flowDownSpeed = downFlow
                duration = connectDuration
            }
            EventBus.getDefault().post(infoEvent)
        }

    }

    private fun notifyConnectVpn(
        mConnected: Boolean,
        node: String,
        mode: Int,
        upFlow: Double,
        downFlow: Double,
        time: String
    ) {
        // Every status event, connected or idle, is dropped while a connect is in progress.
        if (isConnecting) {
            return
        }
        val statusEvent = VpnConnectStatusEvent().apply {
            isConnected = mConnected
            this.mode = mode
            connLine = node
            flowUpSpeed = upFlow
            flowDownSpeed = downFlow
            duration = time
        }
        EventBus.getDefault().post(statusEvent)
    }

    private fun setVpnStatusConnected(status: VpnInfoBean?) {
        if (status == null ||
            status.getEntity() == null ||
            status.getEntity().status == null
        ) {
            return
        }
        if (status.getEntity().status.code != ConnStatus.ConnStatusSuccess.code) {
            return
        }
        // The name is force-unwrapped, so a successful status whose location has no name throws.
        // setVpnStatus catches and logs that throw.
        val pingName = status.location.name!!
        val upFlow = status.getEntity().statisticInfo.sendQps
        val downFlow = status.getEntity().statisticInfo.receiveQps
        val connectTime = status.getEntity().connectTime
        var connectDuration = "00:00:00"
        if (connectTime > 0) {
            val nowTime = System.currentTimeMillis()
            connectDuration = TimeFormatUtils.formatDuration(nowTime - connectTime)
        }
        notifyConnectVpn(
            true,
            pingName,
            status.mode.mode,
            upFlow,
            downFlow,
            connectDuration
        )
    }

    /**
     * One poll tick. A status with no entity or no statistics is treated as idle. Success sets
     * isConnected and publishes the live status. Any other status goes through setStatusInit,
     * which on a connected-to-failed transition also raises the fail event.
     */
    private fun setVpnStatus() {
        try {
            val vpnManager = mVpnCommunicate?.vpnManager
            if (vpnManager != null) {
                var status: VpnInfoBean? = null
                try {
                    vpnManager.isVpnOk
                    status = vpnManager.vpnStatus
                } catch (e: Exception) {
                    Logger.e(logTag, "[-] setVpnStatus failed to get vpn status", e)
                }
                if (status == null || status.getEntity() == null ||
                    status.getEntity().statisticInfo == null
                ) {
                    setStatusInit(status)
                    return
                }
                if (status.getEntity().status == ConnStatus.ConnStatusSuccess) {
                    // Marking connected is what arms setStatusInit's one-time fail event. For
                    // example: one poll sees success, and the next sees an error code. That second
                    // poll posts idle and calls connectFailDialog once; later polls do not repeat
                    // it, because isConnected is already false.
                    isConnected = true
                    setVpnStatusConnected(status)
                } else {
                    setStatusInit(status)
                }
            }
        } catch (e: Exception) {
            Logger.e(logTag, "failed to set vpn status", e)
        }
    }

    private fun setStatusInit(status: VpnInfoBean?) {
        // The idle event carries the mode and node saved in preferences, with zero speeds and a
        // zero duration.
        val mode = VpnPreferences.getMode().mode
        notifyConnectVpn(
            false, VpnPreferences.getNode(),
            mode,
            0.0,
            0.0,
            "00:00:00"
        )
        // A fail event is raised only on the first idle tick after a connection, and not when the
        // status shows a user break or the init state.
        if (isConnected) {
            isConnected = false
            if (status != null && status.getEntity().status != ConnStatus.ConnStatusUserBreak &&
                status.getEntity().status != ConnStatus.ConnStatusInit
            ) {
                this.connectFailDialog(status)
            }
        }
    }

    private fun setVpnStatusDisConnected() {
        this.setStatusInit(null)
    }

    /**
     * A null or empty location list counts as a load failure.
     */
    private fun perfomVpnLocation(locations: List<VpnLocationBean?>?) {
        Logger.v(logTag)
        if (locations != null && !locations.isEmpty()) {
            onLoadLocationSuccess(locations)
        } else {
            onLoadLocationFail()
        }
    }

    suspend fun realChangeLocation(status: VpnInfoBean?): Boolean {
        if (mVpnManager == null) {
            onVpnLocationChangeFail("mVpnManager is null")
            return false
        }
        Logger.d(logTag, "realChangeLocation")
        var reVpnInfo: VpnInfoBean? = null
        try {
            var status = status
            // The dot retry counter and tries are cleared so the new location starts fresh, and
            // detection may rebuild the request before the remote call.
            if (status != null) {
                status.resetHandshakeRetryDotCount()
                resetLocationsTryCount(status.location)
            }
            status = performDetecting(status)
            reVpnInfo = mVpnManager?.changeLocation(status)
        } catch (e: Exception) {
            Logger.e(logTag, "[-] failed to change mode", e)
        }
        // Both a null result and a non-success status are handled as a failure, through the sticky
        // failure event.
        if (reVpnInfo == null || reVpnInfo.getEntity().status != ConnStatus.ConnStatusSuccess) {
            onVpnLocationChangeFail(reVpnInfo?.getEntity()?.status?.msg)
            Logger.d(logTag, "[-] failed to vpnLocationChange ================ ")
            return false
        } else {
            onVpnLocationChangeSuccess(reVpnInfo)
            Logger.d(logTag, "[+] succeed to vpnLocationChange ================ ")
            return true
        }
    }

    private fun realChangeMode() {
        if (mVpnManager == null) {
            onVpnModeChangeFail("mVpnManager is null")
            return
        }
        var reVpnInfo: VpnInfoBean? = null
        try {
            // Exceptions from the remote call leave reVpnInfo null, which below counts as a failed
            // mode change.
            reVpnInfo = mVpnManager?.changeMode()
        } catch (e: Exception) {
            Logger.e(logTag, "[-] failed to change mode", e)
        }
        if (reVpnInfo == null || reVpnInfo.getEntity().status != ConnStatus.ConnStatusSuccess) {
            onVpnModeChangeFail(reVpnInfo?.getEntity()?.status?.msg)
        } else {
            onVpnModeChangeSuccess(reVpnInfo)
        }
        Logger.v(logTag)
    }

    fun realDisconnectVpn(): Boolean {
        Logger.d(logTag, "realDisconnectVpn")
        val start = System.currentTimeMillis()
        var status: VpnInfoBean? = null
        var isSuccess = false

        try {
            // Disconnect needs the service's current status to pass back. With no manager or no
            // status, nothing is sent and the call counts as a failure.
            if (mVpnManager != null) {
                status = mVpnManager!!.vpnStatus
            }

            if (status != null && mVpnManager != null) {
                isSuccess = mVpnManager!!.disconnectVpn(status)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Logger.d(
            logTag,
            "realDisconnectVpn ret = $isSuccess"
        )
        if (isSuccess) {
            // The reported duration covers only the status read and the remote disconnect call.
            onDisconnectComplete(status, System.currentTimeMillis() - start)
        } else {
            onDisconnectFail("关闭VPN失败")
        }
        return isSuccess
    }

    private suspend fun performDetecting(status: VpnInfoBean?): VpnInfoBean? {
        var status = status
        // Only the location named "Auto" is re-detected; any other request passes through
        // unchanged.
        val pingName = if ((status?.location) == null) null else status.location.name
        var reVpnInfo: VpnInfoBean? = null
        // 自动选择(Auto)才需要重新探测.
        if ("Auto" == pingName) {
            var needPing = false
            // 1. ping操作尚未进行完成
            Logger.v(
                logTag
            )
            // A ping still running means results may still change, so the connect waits for it.
            if (VpnLocationPingManager.isRunning()) {
                needPing = true
            } else if (NetworkStatusUtil.getInternalIp() != VpnLocationPingManager.getMInternalIp()) {
                // 2. ip最近有变化
                needPing = true
                Logger.d(
                    logTag,
                    "requestNodeDetection by connectVpn ip change"
                )
                var needFetchLocation = true
                // A fetch from the server is skipped only when the ping cache is enabled and the
                // network list is non-empty.
                if (VpnLocationPingManager.getCacheEnable()) {
                    if (VpnLocationCacheManager.getNetworkVpnLocBeans() != null &&
                        !VpnLocationCacheManager.getNetworkVpnLocBeans().isEmpty()
                    ) {
                        needFetchLocation = false
                    }
                }
                if (needFetchLocation) {
                    val ret = mVpnLocationViewModel.getServerLocationsSync()
                    if (ret != null) {
                        VpnLocationCacheManager.setNetworkVpnLocBeans(ret)
                    }
                }
                VpnLocationPingManager.execute(VpnLocationCacheManager.getNetworkVpnLocBeans()) {
                    VpnLocationCacheManager.setVpnLocBeans(
                        VpnLocationCacheManager.getNetworkVpnLocBeans()
                    )
                    mVpnLocationViewModel.performPingResult()
                }

                // The request is rebuilt from the cache as it stands after the refetch, replacing
                // the status that was passed in.
                status = buildVpnInfoBean()
            } else {
                needPing = false
            }
            if (needPing) {
                waitPingDot(status)
            }
            reVpnInfo = status
        } else {
            reVpnInfo = status
        }
        return reVpnInfo
    }

    /**
     * Blocks the calling thread, which is the IO dispatcher on the connect paths. It sleeps 100 ms
     * first, then polls every 10 ms. It stops when 3 or more pings have ended, when pinging stops,
     * or after 2000 ms of counted sleep, so the worst case is about 2.1 s plus loop overhead.
     */
    private fun waitPingDot(status: VpnInfoBean?) {
        try {
            Thread.sleep(100)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        val pingExitCount = 3
        val pingStatusDuration = 2000
        var totalWaitTime: Long = 0
        // Wait until enough nodes finished pinging, pinging stopped, or the time limit is reached
        while (totalWaitTime < pingStatusDuration.toLong()) {
            val count = VpnLocationPingManager.getPingEndCount()
            Logger.v(
                logTag
            )
            if (count >= pingExitCount || !VpnLocationPingManager.isRunning()) {
                break
            }
            // Only the sleep time is added to the total, so the time spent in each check extends
            // the real wait.
            totalWaitTime += 10
            try {
                Thread.sleep(10)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * For Auto, the current ping results are copied to the ping manager by a Gson round trip. The
     * manager gets new objects, so later changes to the cache do not change the saved copy.
     */
    private fun saveAutoPingResult(status: VpnInfoBean?) {
        val pingName = if ((status?.location) == null) null else status.location.name
        if ("Auto" == pingName) {
            try {
                val jsonStr =
                    TopGoApplication.getGson().toJson(VpnLocationCacheManager.getVpnLocBeans())
                VpnLocationPingManager.setVpnLocBeans(
                    TopGoApplication.getGson().fromJson<List<VpnLocationBean>>(
                        jsonStr, object : TypeToken<List<VpnLocationBean?>?>() {
                        }.type
                    )
                )
            } catch (e: Exception) {
                // Copy failures are only logged and do not affect the connect or location change
                // that triggered the copy.
                Logger.e(logTag, "failed clone current ping result", e)
            }
        }
    }

    private fun vpnOperatorComplete() {}

}
