/*
 * Runs the VPN side of a WireGuard-based client as a binder stub. It fetches node configuration,
 * brings the tunnel up through WgaOperator, and confirms it with a handshake watcher, retrying up
 * to three times. On success it reports to the server every minute and starts the idle, overtime,
 * intranet and protocol or MTU watchers. Every path that ends a session goes through
 * handleDisconnectVpnDetail. That method sets the shared isStop flag, which the connect and
 * reconnect loops check, and it clears the timers, posted runnables and coroutine jobs. Reconnects
 * pick a fresh location, and any failure schedules another reconnect 30 seconds later.
 */
package com.bytedance.topgo.base.vpn

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.os.Parcel
import android.text.TextUtils
import android.util.Base64
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.HandshakeStatusBean
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.VpnReportBean
import com.bytedance.topgo.network.error.ActionError
import com.sanqihuyu.corplink.R
import com.tencent.mmkv.MMKV
import kotlin.Pair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.ApiService
import unnamed.ThreadUtils
import unnamed.RegexPatterns
import unnamed.Logger
import unnamed.MultiCallbackListener
import unnamed.NotificationChannelHolder
import unnamed.SwitchNodeMetric
import unnamed.ReportKeyUtil
import unnamed.VpnPreferences
import unnamed.VpnTipEventKV
import wireguard.Wireguard
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Binder implementation of VpnManager. It owns one session at a time through vpnInfoBean and
 * reports state changes to the service's ConnectStatusListener. The optional PendingIntent is
 * passed only to WgaOperator.
 */
class VpnManagerImpl(private val vpnService: WgaVpnService, private val listener: WgaVpnService.ConnectStatusListener, intent: PendingIntent?) :
    VpnManager.Stub() {

    companion object {
        const val logTag = "VpnManagerImpl"

        /**
         * Set to the last instance that called setVpnStatus, which happens on every connect,
         * reconnect and teardown, so static callers reach the live manager.
         */
        @JvmField
        var gVpnManager: VpnManagerImpl? = null

        /**
         * Builds the Retrofit service on first use of the lazy api property, not when the manager
         * is constructed.
         */
        private fun createApi(): ApiService = ApiClient.instance.retrofit.create(ApiService::class.java)
        private fun createVpnTipEventKV(): VpnTipEventKV = VpnTipEventKV()

        /**
         * Handles the result of a connect report. A null error does nothing. Any non-null error
         * overwrites the session's status, code and message and tears the session down without
         * marking it a user break. Exceptions during teardown, including a null bean, are logged
         * and swallowed.
         */
        fun handleReportConnectError(
            vpnInfoBean: VpnInfoBean?, operator: VpnManagerImpl, error: ActionError?
        ) {
            if (error != null) {
                // Only this error code reports the kick-out metric and posts the kick-out
                // notification before the shared teardown below.
                if (error.errorCode == 1000) {
                    val vpnNetType = Wireguard.getVpnNetType().toInt()
                    VpnMetricManager.reportServerKickOut(vpnNetType, error.errorCode, vpnInfoBean)
                    val noticeId = operator.noticeId
                    val channelHolder = NotificationChannelHolder.instance
                    val notificationManager = NotificationManagerCompat.from(TopGoApplication.appContext)
                    // Android O and later require a notification channel before posting, so the
                    // channel is registered first and then set on the builder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        (TopGoApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                            .createNotificationChannel(channelHolder.channel)
                    }
                    val builder = NotificationCompat.Builder(TopGoApplication.appContext)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder.setChannelId(channelHolder.channel.id)
                    }
                    builder.setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(TopGoApplication.appContext.getString(R.string.vpn_tips_title_kick_out))
                        .setContentText(TopGoApplication.appContext.getString(R.string.vpn_tips_desc_kick_out))
                        .setContentIntent(null)
                        .setAutoCancel(true)
                    // The id is the fixed noticeId, so a second kick-out replaces the earlier
                    // notification instead of stacking another one.
                    notificationManager.notify(null, noticeId, builder.build())
                }
                try {
                    // The reason is in place before the teardown, which keeps it (not a user break),
                    // so no status poll sees the session end without it.
                    vpnInfoBean!!.entity.errorMessage = error.errorMessage
                    Logger.info(logTag, " (wg0) report failed  code = ${error.errorCode} message = ${error.errorMessage}")
                    vpnInfoBean.entity.status = ConnStatus.ConnStatusOther
                    vpnInfoBean.entity.errorCode = error.errorCode
                    vpnInfoBean.entity.errorMessage = error.errorMessage
                    operator.handleDisconnectVpnDetail(vpnInfoBean, false)
                } catch (e: Exception) {
                    Logger.error(logTag, " (wg0) failed to disconnect vpn", e)
                }
                return
            } else {
                return
            }
        }

        /**
         * Builds the report payload with type 100 from the current node's name, API address and
         * port, plus the local address, public key and mode name. It returns null when the bean,
         * location, entity, params, local params, mode, current node or its apiIp is missing, so
         * callers can skip reporting.
         */
        @JvmStatic
        fun generateVpnReportBean(vpnInfoBean: VpnInfoBean?): VpnReportBean? {
            if (vpnInfoBean == null) return null
            var vpnReportBean: VpnReportBean? = null
            val location = vpnInfoBean.location
            if (location != null && vpnInfoBean.entity != null && vpnInfoBean.entity.params != null && vpnInfoBean.entity.params.localParams != null && vpnInfoBean.mode != null) {
                val currentDotBean = location.currentDotBean
                if (currentDotBean != null && currentDotBean.apiIp != null) {
                    vpnReportBean =
                        VpnReportBean(
                            100,
                            currentDotBean.name,
                            currentDotBean.apiIp,
                            location.currentDotBean.apiPort,
                            vpnInfoBean.entity.params.localAddr,
                            vpnInfoBean.entity.params.localParams.localPublicKey,
                            vpnInfoBean.mode.name
                        )
                }
            }
            Logger.info(logTag, " (wg0) reportBean = $vpnReportBean")
            return vpnReportBean
        }

        /**
         * Entry point of reconnectVpnRunnable. It reconnects the session currently known to
         * getVpnStatus, and does nothing when there is none or the lookup threw.
         */
        private fun runReconnectVpn(vpnManagerImpl: VpnManagerImpl) {
            val vpnStatus = vpnManagerImpl.getVpnStatus() ?: return
            vpnManagerImpl.reConnectVpn(vpnStatus)
        }

        /**
         * These forward the posted runnables to the private checks, so each runnable only needs a
         * manager reference.
         */
        private fun runOvertimeCheck(impl: VpnManagerImpl) = impl.tryPerformOvertime()
        private fun runIdleCheck(impl: VpnManagerImpl) = impl.tryPerformIdleTime()
        private fun runIntranetDetect(impl: VpnManagerImpl) = impl.tryIntranetDetect()
    }

    /**
     * Fixed notification id, so every kick-out notice shares a single slot.
     */
    private val noticeId: Int = 6
    /**
     * The single current session. connectVpn, tryReConnectVpn and handleDisconnectVpnDetail
     * replace it through setVpnStatus, and the background checks read it on each run.
     */
    internal var vpnInfoBean: VpnInfoBean? = null
    /**
     * At most one watcher exists. Each new watcher first quits and drops the previous one.
     */
    private var vpnHandshakeOperate: VpnHandshakeOperate? = null
    /**
     * Created on the first report and then reused for all later reports.
     */
    private var reportOperater: VpnReportOperator? = null
    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null
    /**
     * Guards reConnectVpn and reConnectVpnWithNewLocations against running twice at once. The
     * protocol detector also skips its switching decisions while it is set.
     */
    private var isReConnecting: Boolean = false
    /**
     * True only while a delayed reconnect is queued by retryReConnectVpn. checkAndRetryReConnect
     * then runs it at once instead of waiting.
     */
    private var isWaitRetryReConnecting: Boolean = false
    /**
     * Last network-quality verdict from protocol detection. notifyNetworkQualityChanged only sends
     * recovery events when this value flips.
     */
    internal var isBadNetwork: Boolean = false
    /**
     * After a UDP-to-TCP switch, the "UDP keeps working" rule waits this long, one hour, before
     * switching back to UDP.
     */
    private val MAX_TIMESTAMP_TCP2UDP_AVOID = 3600 * 1000L

    /**
     * Delay before a queued reconnect runs: 30,000 ms.
     */
    private val RECONNECT_PRIOD: Long = 30 * 1000L
    /**
     * Period of the protocol-detect loop. It is also the unit for the silence thresholds, so a
     * count of 3 means 15,000 ms without received data.
     */
    private val DURATION_PROTOCOL_DETECT: Long = 5000

    /**
     * Seconds that isVpnOk may keep failing while the status still says connected before the
     * session is torn down.
     */
    private val intervalBreakWhenStatusNotRight = 15L
    /**
     * Time of the first failed isVpnOk check in the current run of failures. Zero means no failure
     * is pending.
     */
    private var last_time_is_status_not_right_time = 0L
    /**
     * Set when a connection succeeds. tryPerformOvertime measures session length from it.
     */
    private var last_time_connect_time_stamp = 0L
    private val operator = ServerOperator()
    val api: ApiService by lazy { createApi() }
    private val wgaOperator = WgaOperator(vpnService, intent)

    private val mVpnTipEventKV by lazy { createVpnTipEventKV() }

    private var mProtocolDetectJob: Job? = null
    private var mMtuDetectJob: Job? = null
    /**
     * Set by every teardown so the connect and reconnect loops stop at their next check.
     * connectVpn and reConnectVpn clear it when they start.
     */
    private var isStop: AtomicBoolean = AtomicBoolean(false)

    /**
     * Consecutive MTU probe failures. It is reset on success, on a switch to TCP, and on teardown.
     */
    private var mMtuDetectFailedCount = AtomicInteger(0)
    /**
     * Byte totals seen at the previous idle check. tryPerformIdleTime works from the difference,
     * and teardown zeroes them.
     */
    private var mLastRxBytes = AtomicLong(0)
    private var mLastTxBytes = AtomicLong(0)

    /**
     * Time of the last UDP-to-TCP switch by protocol detection. Zero means no switch since the
     * last reset, so the one-hour wait before returning to UDP is already over.
     */
    private val lastUDP2TCPTs = AtomicLong(0L)

    /**
     * Consecutive idle checks whose traffic stayed below the node's threshold.
     */
    private var mIdleCount = AtomicInteger(0)

    /**
     * Fixed instances are kept so that ThreadUtils.removeCallbacks in teardown can cancel exactly
     * what was posted.
     */
    private var disConnIdleRunnable: Runnable = Runnable { runIdleCheck(this) }
    private var disConnOvertimeRunnable: Runnable = Runnable { runOvertimeCheck(this) }
    private var disConnDetectRunnable: Runnable = Runnable { runIntranetDetect(this) }
    private var reconnectVpnRunnable: Runnable = Runnable { runReconnectVpn(this) }

    /**
     * Probe success and failure tallies read by the protocol-detect loop. They are zeroed by
     * resetProtocolDetectCount after every switch, tunnel change, network change and teardown.
     */
    internal var mUdpDetectFailedCount: AtomicInteger = AtomicInteger(0)
    internal var mUdpDetectSuccessCount: AtomicInteger = AtomicInteger(0)
    internal var mTcpDetectFailedCount: AtomicInteger = AtomicInteger(0)
    internal var mTcpDetectSuccessCount: AtomicInteger = AtomicInteger(0)

    /**
     * IO-dispatcher scope for the protocol and MTU loops. It is never cancelled as a whole, and
     * each job is cancelled on its own.
     */
    private val mScope = CoroutineScope(Dispatchers.IO)

    /**
     * Returns the live session bean, or null when there is none or refreshing failed. When the
     * status is connected, it first replaces the statistics with fresh rates and byte totals from
     * the tunnel.
     */
    override fun getVpnStatus(): VpnInfoBean? {
        try {
            if (vpnInfoBean == null) return vpnInfoBean
            val isConnectSuccess = vpnInfoBean?.entity?.status == ConnStatus.ConnStatusSuccess
            if (isConnectSuccess) {
                val statisticInfo = VpnInfoBean.StatisticInfo()
                statisticInfo.receiveQps = Wireguard.getVpnReceiveQps()
                statisticInfo.sendQps = Wireguard.getVpnSendQps()
                statisticInfo.sendBytes = Wireguard.getVpnSendBytes()
                statisticInfo.receiveBytes = Wireguard.getVpnReceiveBytes()
                Wireguard.isBreak()
                vpnInfoBean!!.entity.statisticInfo = statisticInfo
            }
            return vpnInfoBean
        } catch (e: Exception) {
            Logger.error(logTag, "exception", e)
        }
        return null
    }

    /**
     * Stores the bean and also publishes this instance as gVpnManager, so every state change keeps
     * the global reference current.
     */
    private fun setVpnStatus(vpnInfoBean: VpnInfoBean?) {
        this.vpnInfoBean = vpnInfoBean
        gVpnManager = this
    }

    /**
     * Records the connect time only once per bean. A bean reused for a later connect keeps its
     * original start time.
     */
    private fun setConnectTime(vpnInfoBean: VpnInfoBean) {
        if (vpnInfoBean.entity.connectTime == 0L) {
            vpnInfoBean.entity.connectTime = System.currentTimeMillis()
        }
    }

    /**
     * Connects the given session synchronously and returns the same bean with its final status. It
     * resets the not-right timer, announces the connecting state, and then loops up to three
     * times: fetch config, start the tunnel, confirm the handshake. A config failure returns at
     * once. A tunnel or handshake failure reports a disconnect and tries again unless a teardown
     * has set isStop.
     */
    override fun connectVpn(vpnInfoBean: VpnInfoBean): VpnInfoBean {
        isStop.set(false)
        setConnectTime(vpnInfoBean)
        last_time_is_status_not_right_time = 0
        setVpnStatus(vpnInfoBean)
        listener.onConnecting(vpnInfoBean)
        VpnMetricManager.checkReportAbnormalClose()
        var triedCount = 0L
        var dataStart = 0L
        // The loop ends after three attempts, on a successful handshake, or when a teardown sets
        // isStop.
        while (triedCount < 3) {
            if (isStop.get()) {
                break
            }
            Logger.info(logTag, " (wg0)  triedCount = $triedCount")
            val start = System.currentTimeMillis()
            val fetchVpnConfigParams = operator.getVpnConfigParams(vpnInfoBean)
            vpnInfoBean.entity.apiDuration = System.currentTimeMillis() - start
            if (fetchVpnConfigParams == null) {
                Logger.info(logTag, " (wg0)  code = ${operator.code} message = ${operator.message}")
                // Config failures are mapped to statuses. Code -1 or an empty message gives
                // ConfigStatusFail. The two known config codes get their own statuses. Any other
                // code becomes ConnStatusOther with the server's code and message copied into the
                // bean.
                if (operator.code != -1 && !TextUtils.isEmpty(operator.message)) {
                    if (operator.code == ConnStatus.ConfigNoDotSupport.code) {
                        vpnInfoBean.entity.status = ConnStatus.ConfigNoDotSupport
                    } else if (operator.code == ConnStatus.ConfigCertError.code) {
                        vpnInfoBean.entity.status = ConnStatus.ConfigCertError
                    } else {
                        vpnInfoBean.entity.status = ConnStatus.ConnStatusOther
                        vpnInfoBean.entity.errorCode = operator.code
                        vpnInfoBean.entity.errorMessage = operator.message
                    }
                } else {
                    vpnInfoBean.entity.status = ConnStatus.ConfigStatusFail
                }
                setVpnStatus(vpnInfoBean)
                return vpnInfoBean
            } else {
                vpnInfoBean.entity.params = fetchVpnConfigParams
                dataStart = System.currentTimeMillis()
                // WgaOperator writes the outcome into entity.status, which is read on the next
                // line.
                wgaOperator.connectVpn(vpnInfoBean, fetchVpnConfigParams)
                val entity: VpnInfoBean.ConnEntityBean = vpnInfoBean.entity
                if (entity.status.code == ConnStatus.ConnStatusSuccess.code) {
                    // Blocks until the watcher reports. Only HANDSHAKE_OPERATOR_SUCCESS counts as
                    // a working session and leads to handleConnectVpnDetail.
                    val result = performVpnHandshakeWatcher(vpnInfoBean, true)
                    if (result != null && VpnHandshakeOperate.HANDSHAKE_OPERATOR_SUCCESS == result) {
                        handleConnectVpnDetail(vpnInfoBean)
                        break
                    } else {
                        vpnInfoBean.handshakeRetryDotCount += 1
                        // Once the per-bean handshake retry count reaches the limit, a session
                        // still marked connected is set to ConnBreakTryAllLocation and torn down.
                        // That teardown sets isStop, so the loop ends at its next check.
                        if (vpnInfoBean.handshakeRetryDotCount >= VpnHandshakeOperate.MAX_HANDSHAKE_RETRY_DOT_COUNT) {
                            connectTimeoutAfterTryAllLocation(false)
                        }
                    }
                }
                // Each failed attempt is reported as a disconnect before the next try, so the
                // server does not keep a half-open session.
                reportServerDisconnected(vpnInfoBean, vpnService)
                triedCount++
                continue
            }
        }
        Logger.debug(logTag)
        Logger.debug(logTag)

        // Measured from the last tunnel start. It stays at the full clock value if the loop never
        // reached a tunnel start.
        vpnInfoBean.entity.dataDuration = System.currentTimeMillis() - dataStart
        return vpnInfoBean
    }

    /**
     * Tears down the current session without marking it a user break, then connects the new bean.
     * connectVpn clears the isStop flag that the teardown set.
     */
    override fun changeLocation(vpnInfoBean: VpnInfoBean): VpnInfoBean {
        handleDisconnectVpnDetail(this.vpnInfoBean, false)

        return connectVpn(vpnInfoBean)

    }

    /**
     * Acts only while connected. The new bean keeps the location, takes the mode (and, for a cloud
     * node, the export id) from VpnPreferences, and resets the per-location try counts. In any other
     * state the current bean is returned unchanged.
     */
    override fun changeMode(): VpnInfoBean? {

        if (vpnInfoBean?.entity?.status == ConnStatus.ConnStatusSuccess) {
            val newVpnInfoBean = VpnInfoBean()
            newVpnInfoBean.mode = VpnPreferences.getMode()
            if (vpnInfoBean != null) {
                newVpnInfoBean.location = vpnInfoBean!!.location
                if (newVpnInfoBean.location.isCloudNode) {
                    newVpnInfoBean.exportId = VpnPreferences.getExportId()
                }
            }
            VpnOperatorImplKt.resetLocationsTryCount(newVpnInfoBean.location)
            handleDisconnectVpnDetail(vpnInfoBean, false)
            return connectVpn(newVpnInfoBean)
        }

        return vpnInfoBean

    }

    /**
     * Has effect only while the status says connected. On a first connect, it marks the session
     * ConnBreakTryAllLocation and tears it down. On a reconnect, it only sets reConnectStatus and
     * leaves the reconnect flow to decide.
     */
    @Throws(android.os.RemoteException::class)
    fun connectTimeoutAfterTryAllLocation(isReconnect: Boolean) {
        if (vpnInfoBean?.entity?.status == ConnStatus.ConnStatusSuccess) {
            if (!isReconnect) {
                vpnInfoBean?.entity?.status = ConnStatus.ConnBreakTryAllLocation
                handleDisconnectVpnDetail(vpnInfoBean, false)
            } else {
                vpnInfoBean?.entity?.reConnectStatus = ConnStatus.ConnBreakTryAllLocation
            }
        }
    }

    /**
     * Handles a user-requested disconnect. It prefers the given bean, falls back to the current
     * one, and returns true at once when both are null.
     */
    override fun disconnectVpn(vpnInfoBean: VpnInfoBean?): Boolean {
        if (vpnInfoBean == null && this.vpnInfoBean == null) return true
        return handleDisconnectVpnDetail(vpnInfoBean ?: this.vpnInfoBean!!, true)
    }

    /**
     * A transaction with this specific code triggers a revoke of the VPN service. All other codes
     * go to the generated stub.
     */
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code == 0xFFFFFF) {
            onRevoke()
            return true
        } else {
            return super.onTransact(code, data, reply, flags)
        }
    }

    /**
     * Central teardown, used by user disconnects, location and mode changes, failures and
     * automatic disconnects. It always returns true. isUser is the only input that changes the
     * final status: a user disconnect overwrites it with ConnStatusUserBreak, and every other
     * caller keeps the status it set before calling.
     */
    private fun handleDisconnectVpnDetail(vpnInfoBean: VpnInfoBean?, isUser: Boolean): Boolean {
        MMKV.mmkvWithID("multi_process_kv").remove("vpn_connect_event")
        // The flag is set before the tunnel stops, so a connect or reconnect loop running on
        // another thread ends at its next check.
        isStop.set(true)
        wgaOperator.disconnectVpn(vpnInfoBean)
        operator.stopTryVpnDot()
        // Applied before setVpnStatus and the listener call, so both see the user-break status.
        if (isUser && vpnInfoBean?.entity != null) {
            vpnInfoBean.entity.status = ConnStatus.ConnStatusUserBreak
        }
        setVpnStatus(vpnInfoBean)
        listener.onDisconnectSuccess(vpnInfoBean)
        // The periodic connect report stops before the final disconnect report, so no connect
        // report follows it.
        stopReportTimer()
        reportServerDisconnected(vpnInfoBean, vpnService)

        destoryHandshakeWatcher()

        // Removes every watcher this class posts. A watcher that already ran and re-posted itself
        // is also removed, because the same instance is used.
        ThreadUtils.removeCallbacks(disConnOvertimeRunnable)
        ThreadUtils.removeCallbacks(disConnIdleRunnable)
        ThreadUtils.removeCallbacks(disConnDetectRunnable)
        ThreadUtils.removeCallbacks(reconnectVpnRunnable)

        resetProtocolDetectCount()

        lastUDP2TCPTs.set(0L)
        // The jobs are cancelled and joined in a new coroutine, so the binder thread returns
        // without waiting for the loops to exit.
        mScope.launch {
            mProtocolDetectJob?.let {
                it.cancel()
                it.join()
            }
            mMtuDetectJob?.let {
                it.cancel()
                it.join()
            }
        }
        // Resets the per-session counters, so the next session's idle and MTU checks start from
        // zero.
        mLastRxBytes.set(0L)
        mLastTxBytes.set(0L)
        mIdleCount.set(0)
        mMtuDetectFailedCount.set(0)
        return true
    }

    /**
     * Quits the current handshake watcher, if there is one, and drops the reference.
     */
    private fun destoryHandshakeWatcher() {
        vpnHandshakeOperate?.quit()
        vpnHandshakeOperate = null
    }

    /**
     * Replaces the watcher and starts it with run() instead of waiting for a handshake result.
     */
    private fun buildVpnHandshakeWatcher(vpnInfoBean: VpnInfoBean, isConnectVpn: Boolean) {
        destoryHandshakeWatcher()
        vpnHandshakeOperate = VpnHandshakeOperate(this, vpnInfoBean, isConnectVpn)
        vpnHandshakeOperate!!.run()
    }

    /**
     * Replaces the watcher and blocks on performHandshake. A null result is treated by callers as
     * a failure.
     */
    private fun performVpnHandshakeWatcher(vpnInfoBean: VpnInfoBean, isConnectVpn: Boolean): Int? {
        destoryHandshakeWatcher()
        vpnHandshakeOperate = VpnHandshakeOperate(this, vpnInfoBean, isConnectVpn)
        return vpnHandshakeOperate!!.performHandshake()
    }

    /**
     * Finishes a connect attempt. A status other than connected tears the session down and reports
     * onConnectFail. A connected status records the connect time, notifies the listener, starts
     * periodic reporting and starts the watchers the current node enables.
     */
    private fun handleConnectVpnDetail(vpnInfoBean: VpnInfoBean) {
        if (vpnInfoBean?.entity?.status != ConnStatus.ConnStatusSuccess) {
            handleDisconnectVpnDetail(vpnInfoBean, false)
        }
        when (vpnInfoBean?.entity?.status) {
            ConnStatus.ConnStatusSuccess -> {
                last_time_connect_time_stamp = System.currentTimeMillis()
                VpnMetricManager.saveVpmConnectEvent(Wireguard.getVpnNetType().toInt(), vpnInfoBean)
                TunCheckUtil.getInstance().onVpnConnected()

                listener.onConnectSuccess(vpnInfoBean, this)
                startReportTimer()
                saveWaitDisconnectStatus(vpnInfoBean)

                vpnInfoBean.location?.currentDotBean?.apply {
                    // MTU probing starts only when protocol detection is off, MTU detection is on,
                    // the node is in protocol mode 2, and the tunnel is on net type 0, which the
                    // protocol detector treats as UDP.
                    if (!isProtocolDetectEnable && isMtuDetectEnable && protocolMode == 2 && Wireguard.getVpnNetType().toInt() == 0) {
                        tryMtuDetect(mtuDetectInterval, mtuDetectMaxCount)
                    }
                    if (disConnIdleEnable) {
                        // First delays: the idle check runs after 60 s, the overtime check after
                        // 30 s, and the intranet check after the node's interval in seconds. Each
                        // check re-posts itself until it disconnects the session.
                        ThreadUtils.postDelayed(disConnIdleRunnable, 60 * 1000L)
                    }
                    if (disConnOvertimeEnable && disConnOvertimeMaxTime > 0) {
                        ThreadUtils.postDelayed(disConnOvertimeRunnable, 30 * 1000L)
                    }
                    if (disConnDetectEnable) {
                        ThreadUtils.postDelayed(disConnDetectRunnable, disConnDetectInterval * 1000L)
                    }
                    if (isProtocolDetectEnable) {
                        tryProtocolDetect()
                    }
                }
            }

            else -> {
                listener.onConnectFail(vpnInfoBean)
            }
        }

    }

    /**
     * Runs one reconnect pass synchronously and returns its bean. A call made while another
     * reconnect is running returns the given bean unchanged and starts nothing.
     */
    override fun reConnectVpn(vpnInfoBean: VpnInfoBean): VpnInfoBean {
        if (isReConnecting) {
            Logger.info(logTag, " (wg0) reConnectVpn ing, wait retry")
            return vpnInfoBean
        }
        Logger.info(logTag, " (wg0) go reConnectVpn")
        isWaitRetryReConnecting = false
        isStop.set(false)
        isReConnecting = true
        // tryReConnectVpn is not a suspend function, so runBlocking just runs it on the calling
        // thread. Only the bean is returned, and the error list is dropped.
        val result = runBlocking {
            tryReConnectVpn(vpnInfoBean).first
        }
        isReConnecting = false
        return result
    }

    /**
     * The service's reconnect: reConnectVpnResult fetches and pings the node list again, then
     * reconnects through tryReConnectVpn. A reconnect already running makes this a no-op, as in
     * reConnectVpn.
     */
    fun reConnectVpnWithNewLocations(): VpnInfoBean? {
        val bean = getVpnStatus() ?: return null
        if (isReConnecting) return bean
        isWaitRetryReConnecting = false
        isReConnecting = true
        // The finally block clears the flag even when the reconnect throws, so later reconnects
        // are not blocked.
        try {
            return runBlocking { reConnectVpnResult(bean) }
        } finally {
            isReConnecting = false
        }
    }

    /**
     * Queues one reconnect RECONNECT_PRIOD later. Removing the runnable first keeps only one
     * pending reconnect, however often this is called.
     */
    fun retryReConnectVpn() {
        Logger.info(logTag, " (wg0) reconnectVpn go retryReConnectVpn")
        ThreadUtils.removeCallbacks(reconnectVpnRunnable)
        isWaitRetryReConnecting = true
        ThreadUtils.postDelayed(reconnectVpnRunnable, RECONNECT_PRIOD)
    }

    /**
     * Moves a queued reconnect forward: the pending runnable is removed and the service reconnects
     * now. If no reconnect is queued, nothing happens.
     */
    override fun checkAndRetryReConnect() {
        if (isWaitRetryReConnecting) {
            ThreadUtils.removeCallbacks(reconnectVpnRunnable)
            vpnService.reConnectVpn()
        }
    }

    /**
     * Returns null when the tunnel reports no handshake stats. Otherwise the raw string is parsed
     * by HandshakeStatusBean.
     */
    override fun getHandshakeStatus(): HandshakeStatusBean? {
        val handshakeStatStr = Wireguard.getHandshakeStat()
        Logger.debug(logTag)
        if (handshakeStatStr == null || "" == handshakeStatStr) {
            Logger.error(logTag, " (wg0) [-] handshakeStat is empty", null)
            return null
        } else {
            return HandshakeStatusBean.parse(handshakeStatStr)
        }
    }

    /**
     * Sends a connect report for the session when generateVpnReportBean can build a bean. The
     * report timer calls this every minute. The result goes through a MultiCallbackListener, which
     * holds this manager.
     */
    fun reportServerConnectVpn(vpnInfoBean: VpnInfoBean?) {
        val bean = generateVpnReportBean(vpnInfoBean)
        bean?.apply {
            if (reportOperater == null) {
                reportOperater = VpnReportOperator()
            }
            reportOperater?.reportConnectVpn(this, MultiCallbackListener(15, vpnInfoBean, this@VpnManagerImpl)::handleResult)
        }
    }

    /**
     * Sends a disconnect report of type 101. It checks the same fields as generateVpnReportBean,
     * so an incomplete bean sends nothing.
     */
    fun reportServerDisconnected(vpnInfoBean: VpnInfoBean?, vpnService: WgaVpnService) {
        vpnInfoBean?.apply {
            if (location != null && entity != null && entity.params != null && entity.params.localParams != null && mode != null && location?.currentDotBean != null && location.currentDotBean?.apiIp != null) {
                val bean = VpnReportBean(101, location.currentDotBean.name, location.currentDotBean.apiIp, location.currentDotBean.apiPort, entity.params.localAddr, entity.params.localParams.localPublicKey, mode.name)
                if (reportOperater == null) {
                    reportOperater = VpnReportOperator()
                }
                reportOperater?.reportDisconnectVpn(bean)
            }
        }
    }

    /**
     * Pings the node's API endpoint synchronously. Any exception, including a failed cast of the
     * result, yields false.
     */
    override fun checkVpnServer(apiIp: String, apiPort: String): Boolean {
        return try {
            VpnPingModel().params(apiIp, apiPort).executeSync() as Boolean
        } catch (e: Exception) {
            Logger.error(logTag, " (wg0) failed to check vpn server", e)
            false
        }
    }

    /**
     * Returns the tunnel's own health check. A session marked connected that keeps failing is torn
     * down with ConnBreakSystemController once the failures have lasted longer than
     * intervalBreakWhenStatusNotRight. Any passing check, or a status other than connected, clears
     * the pending timer.
     */
    override fun isVpnOk(): Boolean {
        val isVpnOkByType = wgaOperator.checkVpnConnectOk()
        if (!isVpnOkByType && vpnInfoBean != null && vpnInfoBean?.entity?.status == ConnStatus.ConnStatusSuccess) {
            // Whole seconds are compared with a strict greater-than, so teardown needs at least 16
            // s. For example, a first failure at 0 ms and another at 15,900 ms gives 15, which is
            // not torn down, while one at 16,000 ms gives 16, which is.
            if (last_time_is_status_not_right_time != 0L && (System.currentTimeMillis() - last_time_is_status_not_right_time) / 1000 > intervalBreakWhenStatusNotRight) {
                val vpnNetType = Wireguard.getVpnNetType().toInt()
                VpnMetricManager.reportAbnormalClose(vpnNetType, vpnInfoBean)
                vpnInfoBean?.entity?.status = ConnStatus.ConnBreakSystemController
                handleDisconnectVpnDetail(vpnInfoBean, false)
            }
            if (last_time_is_status_not_right_time == 0L) {
                last_time_is_status_not_right_time = System.currentTimeMillis()
            }
        } else {
            last_time_is_status_not_right_time = 0L
        }
        return isVpnOkByType
    }

    /**
     * Starts the minute-by-minute connect report, with the first run at once. The null check on
     * mTimer keeps it to one timer, however often a connect succeeds.
     */
    private fun startReportTimer() {
        if (mTimer == null) {
            mTimer = Timer()
            mTimerTask = object : TimerTask() {
                override fun run() {
                    reportServerConnectVpn(vpnInfoBean)
                }
            }
            mTimer?.schedule(mTimerTask, 0, 60 * 1000)
        }
    }

    /**
     * Cancels both the task and the timer and clears them, so the next startReportTimer creates a
     * fresh timer.
     */
    private fun stopReportTimer() {
        if (mTimerTask != null) {
            mTimerTask?.cancel()
            mTimerTask = null
        }

        if (mTimer != null) {
            mTimer?.cancel()
            mTimer?.purge()
            mTimer = null
        }
    }

    /**
     * A new network makes old probe tallies and the last UDP-to-TCP time meaningless, so both are
     * cleared.
     */
    override fun onNetworkConnected() {
        resetProtocolDetectCount()
        lastUDP2TCPTs.set(0L)
    }

    /**
     * These accessors swap the instances that teardown removes.
     */
    fun getReconnectVpnRunnable(): Runnable {
        return reconnectVpnRunnable
    }

    /**
     * ThreadUtils.removeCallbacks matches by instance. If a runnable is replaced while the old one
     * is posted, the old one stays scheduled and teardown will not remove it.
     */
    fun setReconnectVpnRunnable(reconnectVpnRunnable: Runnable) {
        this.reconnectVpnRunnable = reconnectVpnRunnable
    }

    fun getDisConnDetectRunnable(): Runnable {
        return disConnDetectRunnable
    }

    fun setDisConnDetectRunnable(disConnDetectRunnable: Runnable) {
        this.disConnDetectRunnable = disConnDetectRunnable
    }

    fun getDisConnIdleRunnable(): Runnable {
        return disConnIdleRunnable
    }

    fun setDisConnIdleRunnable(disConnIdleRunnable: Runnable) {
        this.disConnIdleRunnable = disConnIdleRunnable
    }

    fun getDisConnOvertimeRunnable(): Runnable {
        return disConnOvertimeRunnable
    }

    fun setDisConnOvertimeRunnable(disConnOvertimeRunnable: Runnable) {
        this.disConnOvertimeRunnable = disConnOvertimeRunnable
    }

    /**
     * Stores the value 101 under a key built with code 102 from the session's report bean in a
     * separate MMKV store. Nothing is stored when the bean is incomplete.
     */
    private fun saveWaitDisconnectStatus(vpnInfoBean: VpnInfoBean) {
        val newBean = generateVpnReportBean(vpnInfoBean)
        if (newBean != null) {
            val reportKey = ReportKeyUtil.buildKey(newBean, 102)
            Logger.debug(logTag)
            MMKV.mmkvWithID("vpn_disconnect_tats").putInt(reportKey, 101)
        }
    }

    private val MAX_RETRY_TIME = 3
    /**
     * Runs the reconnect loop with up to MAX_RETRY_TIME attempts. Each attempt picks a fresh
     * location, fetches its config, restarts the tunnel and confirms the handshake. It returns the
     * bean with reConnectStatus set, plus a JSON array of per-node failures, each an object with
     * node_id and msg. A result other than success, when no teardown has stopped the loop, queues
     * another reconnect.
     */
    fun tryReConnectVpn(vpnInfoBean: VpnInfoBean): Pair<VpnInfoBean, JSONArray> {
        last_time_is_status_not_right_time = 0
        setVpnStatus(vpnInfoBean)
        val reConnectErrorArray = JSONArray()
        var triedCount = 0L
        while (triedCount < MAX_RETRY_TIME) {
            if (isStop.get()) {
                break
            }
            // The report bean is built before the location changes, so it describes the node being
            // left.
            val bean = generateVpnReportBean(vpnInfoBean)
            val oldDot = vpnInfoBean.location.currentDotBean

            // The location is replaced by the ping-based best fit for the session's mode. This is
            // why each attempt can land on a different node.
            vpnInfoBean.location = VpnUtils.getFitVpnLocation(TopGoApplication.appContext, vpnInfoBean.mode)
            Logger.info(logTag, " (wg0) reConnectVpn pingpong end location = ${getVpnStatus()?.location}")

            val fetchVpnConfigParams = operator.getVpnConfigParams4ReConnect(vpnInfoBean)
            if (fetchVpnConfigParams == null) {
                val currentDot = vpnInfoBean.location?.currentDotBean
                if (currentDot != null) {
                    reConnectErrorArray.put(JSONObject().put("node_id", currentDot.id).put("msg", "get config failed, code:${operator.code},message:${operator.message}"))
                }
                // On a config failure, the previous node is put back, so the session still points
                // at the node the tunnel was using.
                vpnInfoBean.location.currentDotBean = oldDot

                Logger.info(logTag, " (wg0)  code = ${operator.code} message = ${operator.message}")
                if (operator.code != -1 && !TextUtils.isEmpty(operator.message)) {
                    vpnInfoBean.entity.reConnectStatus = ConnStatus.ConnStatusOther
                    vpnInfoBean.entity.errorCode = operator.code
                    vpnInfoBean.entity.errorMessage = operator.message
                } else {
                    vpnInfoBean.entity.reConnectStatus = ConnStatus.ConfigStatusFail
                }
                setVpnStatus(vpnInfoBean)
                return Pair(vpnInfoBean, reConnectErrorArray)
            } else {
                // Reports the old node as disconnected before the tunnel moves. The bean from the
                // top of the loop is used here.
                vpnInfoBean.entity.params = fetchVpnConfigParams
                reportOperater?.reportDisconnectVpn(bean)
                wgaOperator.reConnectVpn(vpnInfoBean, fetchVpnConfigParams)
                // WgaOperator writes reConnectStatus, not status, so the session status stays
                // connected during the reconnect.
                if (vpnInfoBean.entity.reConnectStatus.code == ConnStatus.ConnStatusSuccess.code) {
                    saveWaitDisconnectStatus(vpnInfoBean)
                    val result = performVpnHandshakeWatcher(vpnInfoBean, true)
                    if (result != null && VpnHandshakeOperate.HANDSHAKE_OPERATOR_SUCCESS == result) {
                        reportServerConnectVpn(vpnInfoBean)
                        break
                    } else {
                        vpnInfoBean.handshakeRetryDotCount += 1

                        vpnInfoBean.location?.currentDotBean?.let {
                            reConnectErrorArray.put(JSONObject().put("node_id", it.id).put("msg", "reconnect failed, handshake failed"))
                        }

                        // After enough failed handshakes across nodes, reConnectStatus becomes
                        // ConnBreakTryAllLocation. The loop still runs until its count is used up.
                        if (vpnInfoBean.handshakeRetryDotCount >= VpnHandshakeOperate.MAX_HANDSHAKE_RETRY_DOT_COUNT) {
                            vpnInfoBean.entity?.reConnectStatus = ConnStatus.ConnBreakTryAllLocation
                        }
                    }
                } else {
                    vpnInfoBean.location?.currentDotBean?.let {
                        reConnectErrorArray.put(JSONObject().put("node_id", it.id).put("msg", "reconnect failed, code:${vpnInfoBean.entity?.reConnectStatus?.code},message:${vpnInfoBean.entity?.reConnectStatus?.msg}"))
                    }
                }
            }
            // Every attempt that did not succeed ends with a disconnect report for the node now in
            // the bean, then the next attempt.
            reportServerDisconnected(vpnInfoBean, vpnService)
            triedCount++
        }
        Logger.debug(logTag)
        Logger.info(logTag, " (wg0) reconnectVpn status = ${vpnInfoBean.entity.reConnectStatus}")
        // Every outcome other than success schedules another reconnect in 30 s, unless a disconnect
        // stopped the loop.
        if (vpnInfoBean.entity.reConnectStatus != ConnStatus.ConnStatusSuccess && !isStop.get()) {
            Logger.debug(logTag)
            retryReConnectVpn()
        }
        return Pair(vpnInfoBean, reConnectErrorArray)
    }

    /**
     * Forwards to the service's onRevoke. An exception from it is logged and swallowed, so the
     * transaction still returns true.
     */
    private fun onRevoke() {
        Logger.info(logTag, " (wg0) onRevoke need sttry reConnectop vpn service")
        try {
            vpnService.onRevoke()
        } catch (e: Exception) {
            Logger.error(logTag, " (wg0) try revoke vpnservice failed", e)
        }
    }

    /**
     * Starts the protocol-detect loop and replaces any earlier one. Every DURATION_PROTOCOL_DETECT
     * it probes the current node, updates the network-quality flag, reports a metric after long
     * silence, and may switch UDP and TCP or ask the service for a new tunnel. The thresholds come
     * from the node's protocol settings.
     */
    private fun tryProtocolDetect() {
        mProtocolDetectJob?.cancel()
        mProtocolDetectJob = mScope.launch {
            // The loop has no natural end and only stops through cancellation, which comes from
            // teardown or a new call.
            for (i in 0 until Int.MAX_VALUE) {
                if (!isActive) {
                    continue
                }
                val bean = vpnInfoBean
                if (bean != null && bean.location?.currentDotBean != null) {
                    val ip = bean.location.currentDotBean.apiIp
                    val port = bean.location.currentDotBean.vpnPort

                    val vpnNetType = Wireguard.getVpnNetType().toInt()
                    var isReportEvent = false
                    if (bean.entity != null && bean.entity.status.code == ConnStatus.ConnStatusSuccess.code) {
                        // Tunnel-change requests in TCP mode depend on this: the location must be
                        // named Auto or be of cloud type, and the params must carry a sign token.
                        // Otherwise an auto-switch-fail metric is reported on each cycle while
                        // connected.
                        val isAuto = "Auto".equals(bean.location.name) || "cloud".equals(bean.location.type)
                        val params = bean.entity.params
                        val hasSignToken = !TextUtils.isEmpty(params.signToken)
                        isReportEvent = isAuto && hasSignToken
                        if (!isReportEvent) {
                            VpnMetricManager.reportAutoSwitchFail(vpnNetType, vpnInfoBean, if (bean.location.isAuto) 1 else 0, if (bean.location.isCloudNode) 1 else 0, if (isAuto) 1 else 0, if (hasSignToken) 1 else 0)
                        }
                    }
                    // Runs the probe for this cycle. The tallies are read right after it.
                    withContext(Dispatchers.IO) {
                        DetectWraper.detect(ip, port, bean)
                    }
                    Logger.info(logTag, " (wg0) [+] tryProtocolDetect start tcpFailedCount=${mTcpDetectFailedCount.get()}, udpFailedCount=${mUdpDetectFailedCount.get()}, isReconnecting=${isReConnecting}")

                    // While a reconnect runs, no switch or tunnel change is decided, so the two
                    // cannot overlap.
                    if (!isReConnecting) {
                        val udpFailedCount = mUdpDetectFailedCount.get()
                        val udpSuccessCount = mUdpDetectSuccessCount.get()
                        val tcpSuccessCount = mTcpDetectSuccessCount.get()
                        val tcpFailedCount = mTcpDetectFailedCount.get()

                        val udp2tcpTimeoutCount = bean.location.currentDotBean.protocolUdp2tcpTimeoutCount
                        val tunnelRefreshTimeoutCount = bean.location.currentDotBean.protocolRefreshTimeoutCount
                        val tcp2udpAvailableCount = bean.location.currentDotBean.protocolTcp2udpAvailableCount

                        val workInUDP = vpnNetType == 0

                        // Counts are taken from the viewpoint of the current transport. On UDP,
                        // TCP successes mean an alternative is available and UDP failures mean the
                        // current one is failing. On TCP it is the other way round.
                        val availableCount = if (workInUDP) tcpSuccessCount else udpSuccessCount
                        val unavailableCount = if (workInUDP) udpFailedCount else tcpFailedCount
                        val lastReceiveTs = Wireguard.getVpnLastRxTimestamp()
                        Logger.info(
                            logTag,
                            " (wg0) [+] tryProtocolDetect workInUDP: $workInUDP, availableCount: $availableCount, unavailableCount:$unavailableCount, lastReceiveTs:${lastReceiveTs}, lastUDP2TCPTs:${lastUDP2TCPTs.get()}"
                        )
                        Logger.info(
                            logTag,
                            " (wg0) [+] tryProtocolDetect udpFailedCount=${udpFailedCount}, udpSuccessCount=${udpSuccessCount}, tcpSuccessCount=${tcpSuccessCount}, tcpFailedCount=${tcpFailedCount}, reconnectable=${isReportEvent}, isReConnecting=$isReConnecting"
                        )

                        // The network is marked bad once the current transport's failures reach
                        // the node's bad-network count.
                        notifyNetworkQualityChanged(unavailableCount >= bean.location.currentDotBean.protocolBadNetworkCount)

                        // A zero receive time is treated as now, so a tunnel that has not received
                        // anything yet does not look silent.
                        val finalLastReceiveTs = if (lastReceiveTs == 0L) System.currentTimeMillis() else lastReceiveTs

                        val currentTimeMillis = System.currentTimeMillis()
                        // More than 8 periods, 40,000 ms, without received data reports the
                        // zero-traffic event. This check runs in every protocol mode.
                        if (currentTimeMillis - finalLastReceiveTs >
                            DURATION_PROTOCOL_DETECT*8) {
                            VpnMetricManager.report0KEvent(vpnNetType, vpnInfoBean)
                        }
                        val vpnConfigMode = bean?.location?.currentDotBean?.protocolMode
                        // Mode 2 may switch transport within the session. Any other mode only asks
                        // for a new tunnel.
                        if (vpnConfigMode == 2) {
                            if (workInUDP) {
                                // On UDP, switching to TCP takes priority. For example, with
                                // udp2tcpTimeoutCount 3 and refresh count 5: 3 UDP failures and 3
                                // TCP successes switch to TCP, while 5 UDP failures and 2 TCP
                                // successes request a new tunnel.
                                if (unavailableCount >= udp2tcpTimeoutCount) {
                                    if (availableCount >= udp2tcpTimeoutCount) {
                                        lastUDP2TCPTs.set(currentTimeMillis)
                                        Logger.info(logTag, " (wg0) [+] tryProtocolDetect 双栈模式 workInUDP TCP可用")
                                        notifyChangeSession(false)
                                    } else if (unavailableCount >= tunnelRefreshTimeoutCount) {
                                        Logger.info(logTag, " (wg0) [+] tryProtocolDetect 双栈模式 workInUDP 达到刷新模式")
                                        notifyChangeTunnel()
                                    }
                                } else if (currentTimeMillis - finalLastReceiveTs > DURATION_PROTOCOL_DETECT * udp2tcpTimeoutCount.toLong()) {
                                    if (availableCount >= udp2tcpTimeoutCount) {
                                        lastUDP2TCPTs.set(currentTimeMillis)
                                        Logger.info(logTag, " (wg0) [+] tryProtocolDetect 双栈模式 workInUDP 无下行流量" + "${DURATION_PROTOCOL_DETECT * udp2tcpTimeoutCount}" + "s")
                                        notifyChangeSession(false)
                                    } else if (currentTimeMillis - finalLastReceiveTs > DURATION_PROTOCOL_DETECT * tunnelRefreshTimeoutCount.toLong()) {
                                        Logger.info(logTag, " (wg0) [+] tryProtocolDetect 双栈模式 workInUDP 无下行流量" + "${DURATION_PROTOCOL_DETECT * tunnelRefreshTimeoutCount}" + "s")
                                        notifyChangeTunnel()
                                    }
                                }
                            } else {
                                // On TCP, action needs failures past both thresholds. A location
                                // that qualifies for reconnect gets a new tunnel. Otherwise it
                                // moves to UDP only if UDP has enough successes.
                                if (unavailableCount >= udp2tcpTimeoutCount) {
                                    if (unavailableCount >= tunnelRefreshTimeoutCount) {
                                        if (isReportEvent) {
                                            Logger.info(logTag, " (wg0) [+] tryProtocolDetect 双栈模式 workInTCP 达到刷新模式")
                                            notifyChangeTunnel()
                                        } else if (availableCount >= udp2tcpTimeoutCount) {
                                            Logger.info(logTag, " (wg0) [+] tryProtocolDetect 双栈模式 workInTCP udp可用")
                                            notifyChangeSession(true)
                                        }
                                    }
                                } else if (currentTimeMillis - finalLastReceiveTs > DURATION_PROTOCOL_DETECT * udp2tcpTimeoutCount.toLong()) {
                                    if (currentTimeMillis - finalLastReceiveTs > DURATION_PROTOCOL_DETECT * tunnelRefreshTimeoutCount.toLong()) {
                                        if (isReportEvent) {
                                            Logger.info(logTag, " (wg0) [+] tryProtocolDetect 双栈模式 workInTCP 无下行流量" + "${DURATION_PROTOCOL_DETECT * tunnelRefreshTimeoutCount}" + "s")
                                            notifyChangeTunnel()
                                        } else if (availableCount >= udp2tcpTimeoutCount) {
                                            Logger.info(logTag, " (wg0) [+] tryProtocolDetect 双栈模式 workInTCP 无下行流量" + "${DURATION_PROTOCOL_DETECT * udp2tcpTimeoutCount}" + "s udp可用 ")
                                            notifyChangeSession(true)
                                        }
                                    }
                                } else if (availableCount > tcp2udpAvailableCount && currentTimeMillis - lastUDP2TCPTs.get() > MAX_TIMESTAMP_TCP2UDP_AVOID) {
                                    Logger.info(logTag, " (wg0) [+] tryProtocolDetect 双栈模式 workInTCP udp持续可用，1小时内没切过")
                                    notifyChangeSession(true)
                                }
                            }
                        } else {
                            // Outside mode 2, either enough failures or silence longer than the
                            // refresh count times 5 s requests a new tunnel.
                            if (unavailableCount >= tunnelRefreshTimeoutCount) {
                                Logger.info(logTag, " (wg0) [+] tryProtocolDetect 单栈模式 达到刷新模式")
                                notifyChangeTunnel()
                            } else if (currentTimeMillis - finalLastReceiveTs > DURATION_PROTOCOL_DETECT * tunnelRefreshTimeoutCount.toLong()) {
                                Logger.info(logTag, " (wg0) [+] tryProtocolDetect 单栈模式 无下行流量" + "${DURATION_PROTOCOL_DETECT * tunnelRefreshTimeoutCount}" + "s")
                                notifyChangeTunnel()
                            }
                        }
                    }

                    VpnMetricManager.reportStat(vpnNetType, vpnInfoBean)
                }
                Wireguard.checkMetrics()
                Logger.info(logTag, " (wg0) [+] tryProtocolDetect end")
                delay(DURATION_PROTOCOL_DETECT)
            }
        }
    }

    /**
     * Acts only when the verdict changes. Turning bad sends the fixing recovery event, and turning
     * good clears it, so a lasting state produces a single event.
     */
    private fun notifyNetworkQualityChanged(badNetwork: Boolean) {
        Logger.info(logTag, " (wg0) [+] tryProtocolDetect notifyNetworkQualityChanged badNetwork=$badNetwork")
        if (isBadNetwork == badNetwork) {
            return
        }
        isBadNetwork = badNetwork
        if (isBadNetwork) {
            VpnMetricManager.sendVpnRecoveryEvent("fixing")
        } else {
            VpnMetricManager.clearVpnRecoveryEvent()
        }
    }

    /**
     * Stores the current tallies for the switch-node metric, clears them and the UDP-to-TCP time,
     * then asks the service to reconnect. The reconnect chooses a new location.
     */
    private fun notifyChangeTunnel() {
        Logger.info(logTag, " (wg0) [+] tryProtocolDetect notifyChangeTunnel")
        VpnMetricManager.storeSwitchNodeEvent(mUdpDetectFailedCount.get(), mUdpDetectSuccessCount.get(), mTcpDetectFailedCount.get(), mTcpDetectSuccessCount.get())
        resetProtocolDetectCount()
        lastUDP2TCPTs.set(0L)
        vpnService.reConnectVpn()
    }

    /**
     * Zeroes all four probe tallies.
     */
    private fun resetProtocolDetectCount() {
        Logger.info(logTag, " (wg0) [+] tryProtocolDetect resetProtocolDetectCount")
        mUdpDetectFailedCount.set(0)
        mUdpDetectSuccessCount.set(0)
        mTcpDetectSuccessCount.set(0)
        mTcpDetectFailedCount.set(0)
        Logger.info(logTag, " (wg0) [+] tryProtocolDetect mTcpDetectFailedCount = $mTcpDetectFailedCount, mUdpDetectFailedCount = $mUdpDetectFailedCount")
    }

    /**
     * Switches transport inside the running tunnel and forces a new handshake. Then it reports the
     * switch with its duration and the tallies that caused it.
     */
    private fun notifyChangeSession(udp: Boolean) {
        Logger.info(logTag, " (wg0) [+] tryProtocolDetect notifyChangeSession udp=$udp")
        val vpnNetType = Wireguard.getVpnNetType().toInt()
        val ts = System.currentTimeMillis()
        // A result of "0" is reported as success with an empty message. Any other string is
        // reported as failure, with the string as the message.
        val result: String = if (udp) {
            Wireguard.switchToUdp()
        } else {
            Wireguard.switchToTcp()
        }
        Wireguard.reHandshake()

        VpnMetricManager.reportSwitchProtoEvent(
            vpnInfoBean,
            vpnNetType,
            if ("0" == result) 0 else 1,
            msg = if ("0" == result) "" else result,
            System.currentTimeMillis() - ts,
            detectMetricEvent = SwitchNodeMetric(
                mUdpDetectFailedCount.get(),
                mUdpDetectSuccessCount.get(),
                mTcpDetectFailedCount.get(),
                mTcpDetectSuccessCount.get(),
            )
        )
        // The flag is set directly, not through notifyNetworkQualityChanged, so no recovery event
        // is sent here. The tallies are then cleared so the next decision starts fresh.
        isBadNetwork = false
        resetProtocolDetectCount()
    }

    /**
     * Probes the tunnel MTU every interval seconds. A non-positive interval starts nothing.
     * Failures in a row beyond maxFailedCount switch the tunnel to TCP and end the loop. For
     * example, with a maximum of 3, the fourth failure in a row switches.
     */
    private fun tryMtuDetect(interval: Int, maxFailedCount: Int) {
        if (interval <= 0) return
        mMtuDetectJob?.cancel()
        mMtuDetectJob = mScope.launch {
            for (i in 0 until Int.MAX_VALUE) {
                if (!isActive) {
                    continue
                }
                val bean = vpnInfoBean
                if (bean != null && bean.location?.currentDotBean != null) {
                    val ip = bean.location.currentDotBean.apiIp
                    val port = bean.location.currentDotBean.vpnPort

                    val mtuDetectResult = withContext(Dispatchers.IO) {
                        Wireguard.mtuDetect(Wireguard.vpnTunnelIpV4, ip, port, bean.selectedMtu)
                    }
                    Logger.info(logTag, " (wg0) tryMtuDetect ip=$ip port=$port mtu=${vpnInfoBean!!.selectedMtu}  result=$mtuDetectResult")

                    var failCount = 0
                    if (!mtuDetectResult) {
                        failCount = mMtuDetectFailedCount.incrementAndGet()
                        Logger.info(logTag, " (wg0) mtu detect failed count=${failCount} mtuDetectMaxCount=$maxFailedCount")
                        // Strictly greater than, so maxFailedCount failures are still tolerated.
                        // The count is reset before switching, so a later loop starts from zero.
                        if (failCount > maxFailedCount) {
                            mMtuDetectFailedCount.set(0)
                            val switchResult = Wireguard.switchToTcp()
                            Logger.info(logTag, " (wg0) mtu detect switch to tcp result=${switchResult}")
                            mMtuDetectJob?.let {
                                it.cancel()
                                it.join()
                            }
                            return@launch
                        }
                    } else {
                        mMtuDetectFailedCount.set(0)
                    }
                }
                delay(interval * 1000L)
            }
        }
    }

    /**
     * Posted runnable for intranet detection. It runs only while connected and the node has a
     * current dot. It sends a detection packet to the node's configured target and waits up to the
     * node's timeout.
     */
    private fun tryIntranetDetect() {
        if (vpnInfoBean == null) {
            return
        }
        if (vpnInfoBean?.entity?.status != ConnStatus.ConnStatusSuccess) {
            return
        }
        if (vpnInfoBean == null) {
            return
        }
        val location = vpnInfoBean!!.location ?: return
        val currentDot = location.currentDotBean ?: return
        val duration = currentDot.disConnDetectInterval
        val timeout = currentDot.disConnDetectTimeout
        val ip = currentDot.disConnDetectIp
        val port = currentDot.disConnDetectPort
        // IPv6 literals are wrapped in brackets, giving "[ip]:port", so the port separator stays
        // unambiguous. Other addresses give "ip:port".
        val urlLocation = if (RegexPatterns.isIpv6(ip)) {
            "[" + ip + "]" + ":" + port
        } else {
            ip + ":" + port
        }
        val result = Wireguard.sendIntranetDetect(
            urlLocation, Base64.encodeToString(
                VpnLocationPingManager.generateIntranetPingProtocol0().first, Base64.NO_WRAP
            ), timeout
        )
        Logger.info(logTag, " (wg0) tryIntranetDetect locationUrl=${urlLocation} result=$result")

        // A true result disconnects the session as a user break and records the time and type 3
        // for auto-disconnect. A false result schedules the next check after the node's interval.
        if (result) {
            Logger.info(logTag, " (wg0) auto disconnect type=3")
            disconnectVpn(vpnInfoBean)
            ThreadUtils.removeCallbacks(disConnDetectRunnable)
            val ts = System.currentTimeMillis()
            MMKV.mmkvWithID("multi_process_kv")
                .encode("auto_disconnect_time", ts)
            MMKV.mmkvWithID("multi_process_kv")
                .encode("auto_disconnect_type", 3)
        } else {
            ThreadUtils.postDelayed(disConnDetectRunnable, duration * 1000L)
        }
    }


    /**
     * Posted runnable that ends sessions longer than the node's maximum, given in minutes. It
     * checks every 30 s and counts from last_time_connect_time_stamp.
     */
    private fun tryPerformOvertime() {
        if (vpnInfoBean == null) {
            return
        }
        if (vpnInfoBean?.entity?.status != ConnStatus.ConnStatusSuccess) {
            return
        }
        if (vpnInfoBean == null) {
            return
        }
        val location = vpnInfoBean!!.location ?: return
        val currentDot = location.currentDotBean ?: return
        val maxDuration = currentDot.disConnOvertimeMaxTime
        val ts = System.currentTimeMillis()
        val duration = ts - last_time_connect_time_stamp
        Logger.info(logTag, " (wg0) tryPerformOvertime maxTime=${maxDuration} duration = $duration")
        // Minutes are converted to milliseconds. For example, a maximum of 60 means 3,600,000 ms.
        // Once reached, it disconnects and records the time and type 2. Otherwise it checks again
        // in 30 s.
        if (duration >= maxDuration * 60 * 1000L) {
            Logger.info(logTag, " (wg0) auto disconnect type=2")
            disconnectVpn(vpnInfoBean)
            MMKV.mmkvWithID("multi_process_kv")
                .encode("auto_disconnect_time", ts)
            MMKV.mmkvWithID("multi_process_kv")
                .encode("auto_disconnect_type", 2)
        } else {
            ThreadUtils.postDelayed(disConnOvertimeRunnable, 30 * 1000L)
        }
    }

    /**
     * Posted runnable that runs about once a minute. It disconnects after the node's idle count of
     * checks in a row whose traffic stays below the byte threshold.
     */
    private fun tryPerformIdleTime() {
        if (vpnInfoBean == null) {
            return
        }
        if (vpnInfoBean?.entity?.status != ConnStatus.ConnStatusSuccess) {
            return
        }
        if (vpnInfoBean == null) {
            return
        }
        val location = vpnInfoBean!!.location ?: return
        val currentDot = location.currentDotBean ?: return

        val threshold = currentDot.disConnIdleThreshold
        val idleTime = currentDot.disConnIdleTime
        val rx = Wireguard.getVpnReceiveBytes()
        val tx = Wireguard.getVpnSendBytes()

        // Usage is the traffic sent plus received since the previous check. For example, totals
        // that go from 1,000 and 2,000 to 1,300 and 2,100 give 400. The first check after a
        // teardown compares against zero and counts everything since the tunnel counters started.
        val usage = tx - mLastTxBytes.get() + (rx - mLastRxBytes.get())
        mLastRxBytes.set(rx.toLong())
        mLastTxBytes.set(tx.toLong())

        Logger.info(logTag, " (wg0) tryPerformIdleTime usage = $usage threshold = $threshold")
        if (usage < threshold) {
            Logger.info(logTag, " (wg0) tryPerformIdleTime idleCount = ${mIdleCount.incrementAndGet()}")
        } else {
            mIdleCount.set(0)
        }
        // For example, with idle time 3, three quiet checks in a row, about three minutes,
        // disconnect the session and record type 1. Any busy check resets the count to zero.
        if (mIdleCount.get() >= idleTime) {
            Logger.info(logTag, " (wg0) auto disconnect type=1")
            mIdleCount.set(0)
            disconnectVpn(vpnInfoBean)
            ThreadUtils.removeCallbacks(disConnIdleRunnable)
            val ts = System.currentTimeMillis()
            MMKV.mmkvWithID("multi_process_kv")
                .encode("auto_disconnect_time", ts)
            MMKV.mmkvWithID("multi_process_kv")
                .encode("auto_disconnect_type", 1)
        } else {
            ThreadUtils.postDelayed(disConnIdleRunnable, 60 * 1000L)
        }
    }
}
