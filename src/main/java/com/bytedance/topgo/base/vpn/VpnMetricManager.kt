/*
 * Collects VPN health data and turns it into monitoring events: each report method builds a JSON
 * object with event_name, event_time, a dimension map (node id, mode, protocol) and sometimes a
 * metric map, then hands it to EventReporter on an IO coroutine, but only while
 * AppState.apmAvailabilityEnabled is set. Delay samples fed to statEvent and probe counts from
 * storeSwitchNodeEvent sit in shared mutable fields until reportStat or reportSwitchNodeEvent
 * sends and resets them. A connect record saved to MMKV by saveVpmConnectEvent survives process
 * death, so checkReportAbnormalClose on the next start can report it as an abnormal close and
 * delete it. Kick-out and recovery tip events are serialized with Gson into separate MMKV stores.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.VpnInfoBean
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.AppScope
import unnamed.AppState
import unnamed.EventReporter
import unnamed.Logger
import unnamed.StatEvent
import unnamed.SwitchNodeMetric
import unnamed.VpnConfigKV
import unnamed.VpnConnectEvent
import unnamed.VpnTipEvent
import unnamed.VpnTipEventKV
import kotlinx.coroutines.Dispatchers
import wireguard.Wireguard

object VpnMetricManager {
    private const val TAG = "VpnMetricManager"

    /**
     * Start of the current reportStat window in epoch milliseconds; 0 means no window has started
     * in this process yet.
     */
    private var lastReportStat = 0L
    /**
     * Running delay counters filled by statEvent and replaced with a fresh StatEvent only after
     * reportStat has sent them for a non-null connection.
     */
    private var statEvent = StatEvent()
    /**
     * Read once when the object is first used, so later changes to these config keys take effect
     * only in a new process; a missing key decodes as 0, which statEvent replaces with its
     * defaults.
     */
    private val vpnDelayMetricHigh = MMKV.mmkvWithID("vpn_config").decodeInt("vpn_delay_metric_high")
    private val vpnDelayMetricLow = MMKV.mmkvWithID("vpn_config").decodeInt("vpn_delay_metric_low")

    /**
     * Lazy holder; sendVpnRecoveryEvent touches it only to force its creation before reading
     * vpn_config directly.
     */
    private val mVpnConfigKV by lazy { VpnConfigKV() }

    /**
     * Probe counts saved by storeSwitchNodeEvent and consumed by the next reportSwitchNodeEvent,
     * which sends them and zeroes them.
     */
    private var switchNodeMetricEvent = SwitchNodeMetric(0, 0, 0, 0)

    /**
     * Created on first use by clearVpnRecoveryEvent, sendVpnKickOutEvent or sendVpnRecoveryEvent,
     * whichever runs first.
     */
    private var mVpnTipEventKV: VpnTipEventKV? = null
    /**
     * Throttle stamps for report0KEvent (60 s) and reportAutoSwitchFail (600 s).
     */
    private var lastReport0KTime = 0L
    private var lastReportAutoSwitchFailed = 0L

    fun checkReportAbnormalClose() {
        // 这个state里面存储的事件，是上次vpn断开连接时未处理的事件
        // 这时候意味着上次app被杀掉了
        val vpnConnectEventJson = MMKV.mmkvWithID("multi_process_kv").decodeString("vpn_connect_event")
        // A missing, empty or unparseable record leaves this null, so nothing is reported and the
        // stored key is kept.
        var vpnConnectEvent: VpnConnectEvent? = null
        if (!vpnConnectEventJson.isNullOrEmpty()) {
            try {
                vpnConnectEvent =
                    TopGoApplication.getGson().fromJson(vpnConnectEventJson, VpnConnectEvent::class.java)
            } catch (e: Exception) {
            }
        }
        if (vpnConnectEvent != null) {
            // The stored key is removed right after the report is launched, even when APM
            // reporting is off and nothing was sent, so each saved record is handled at most once.
            reportAbnormalClose(vpnConnectEvent)
            MMKV.mmkvWithID("multi_process_kv").remove("vpn_connect_event")
        }

    }

    fun clearVpnRecoveryEvent() {
        if (mVpnTipEventKV == null) {
            mVpnTipEventKV = VpnTipEventKV()
        }
        mVpnTipEventKV?.let {
            Logger.info("vpn_tips_event", "clearRecoveryEvent")
            // Writing an empty string rather than removing the key is how the recovery tip is
            // cleared in this store.
            it.kv.encode("vpn_recovery_event", "")
        }
    }

    fun report0KEvent(proto: Int, connectInfoBean: VpnInfoBean?) {
        // Throttled to one no-traffic event per minute: a call at t=30 s after the last accepted
        // one returns here.
        if (System.currentTimeMillis() - lastReport0KTime < 60000) {
            return
        }
        // The stamp is updated before the null check, so a call with a null connection still uses
        // up the one-minute window.
        lastReport0KTime = System.currentTimeMillis()
        if (connectInfoBean != null) {
            val dimensions = JSONObject()
            // If the location, node or id is null, the value is null and the key is left out of
            // the dimension map.
            dimensions.put("vpn_id", connectInfoBean.location?.currentDotBean?.id?.toString())
            dimensions.put("mode", connectInfoBean.mode.name)
            dimensions.put("proto", proto.toString())
            if (AppState.apmAvailabilityEnabled) {
                val eventJson = JSONObject()
                eventJson.put("event_name", "vpn_no_traffic")
                eventJson.put("event_time", System.currentTimeMillis())
                eventJson.put("dimension", dimensions)
                AppScope.launch(Dispatchers.IO) { EventReporter.report(eventJson) }
            }
        }
    }

    /**
     * Reports immediately with no throttle, unlike the no-traffic and auto-switch reports.
     */
    fun reportAbnormalClose(proto: Int, connectInfoBean: VpnInfoBean?) {
        if (connectInfoBean != null) {
            val dimensions = JSONObject()
            dimensions.put("vpn_id", connectInfoBean.location?.currentDotBean?.id?.toString())
            dimensions.put("mode", connectInfoBean.mode.name)
            dimensions.put("proto", proto.toString())
            if (AppState.apmAvailabilityEnabled) {
                val eventJson = JSONObject()
                eventJson.put("event_name", "vpn_abnormal_close")
                eventJson.put("event_time", System.currentTimeMillis())
                eventJson.put("dimension", dimensions)
                AppScope.launch(Dispatchers.IO) { EventReporter.report(eventJson) }
            }
        }
    }

    fun reportAutoSwitchFail(proto: Int, connectInfoBean: VpnInfoBean?, isAuto: Int, isCloudIp: Int, canReconnect:Int, hasSignToken: Int) {
        // At most one auto-switch failure event per ten minutes; as above, a null connection still
        // resets the window.
        if (System.currentTimeMillis() - lastReportAutoSwitchFailed < 600_000) {
            return
        }
        lastReportAutoSwitchFailed = System.currentTimeMillis()
        if (connectInfoBean != null) {
            val dimensions = JSONObject()
            dimensions.put("vpn_id", connectInfoBean.location?.currentDotBean?.id?.toString())
            dimensions.put("mode", connectInfoBean.mode.name)
            dimensions.put("proto", proto.toString())
            // The flag arguments are sent as strings, matching how every other dimension here is
            // encoded.
            dimensions.put("is_auto", isAuto.toString())
            dimensions.put("is_cloud", isCloudIp.toString())
            dimensions.put("can_reconnect", canReconnect.toString())
            dimensions.put("has_sign_token", hasSignToken.toString())
            if (AppState.apmAvailabilityEnabled) {
                val eventJson = JSONObject()
                eventJson.put("event_name", "vpn_auto_switch_fail")
                eventJson.put("event_time", System.currentTimeMillis())
                eventJson.put("dimension", dimensions)
                AppScope.launch(Dispatchers.IO) { EventReporter.report(eventJson) }
            }
        }
    }

    fun reportServerKickOut(proto: Int, errCode: Int, connectInfoBean: VpnInfoBean?) {
        // The kick-out tip is written first and unconditionally, even when the connection is null
        // or APM reporting is disabled.
        sendVpnKickOutEvent("kick_out_by_server")
        if (connectInfoBean != null) {
            val dimensions = JSONObject()
            dimensions.put("vpn_id", connectInfoBean.location?.currentDotBean?.id?.toString())
            dimensions.put("mode", connectInfoBean.mode.name)
            dimensions.put("proto", proto.toString())
            dimensions.put("code", errCode.toString())
            if (AppState.apmAvailabilityEnabled) {
                val eventJson = JSONObject()
                eventJson.put("event_name", "vpn_server_kickout")
                eventJson.put("event_time", System.currentTimeMillis())
                eventJson.put("dimension", dimensions)
                AppScope.launch(Dispatchers.IO) { EventReporter.report(eventJson) }
            }
        }
    }

    fun reportStat(proto: Int, connectInfoBean: VpnInfoBean?) {
        // The first call of a process starts the first window.
        if (lastReportStat == 0L) lastReportStat = System.currentTimeMillis()
        // Reports at most once per ten minutes; on the very first call the start was just set, so
        // this always returns.
        if (System.currentTimeMillis() - lastReportStat < 600000) {
            return
        }
        // Window length in seconds: a call 615 000 ms after the window start gives duration 615.
        val duration = (System.currentTimeMillis() - lastReportStat) / 1000
        // A new window starts here whether or not the connection is null; with a null connection
        // the counters are not reset and roll into the next window.
        lastReportStat = System.currentTimeMillis()
        if (connectInfoBean != null) {
            // 上报之前记录的计数
            val dimensions = JSONObject()
            dimensions.put("vpn_id", connectInfoBean.location?.currentDotBean?.id?.toString())
            dimensions.put("mode", connectInfoBean.mode.name)
            dimensions.put("proto", proto.toString())
            val metrics = JSONObject()
            // The keepalive count comes from the tunnel library, which resets its own counter when
            // read, so it covers only the time since the last such call.
            metrics.put("keepalive_count", Wireguard.gedAndResetKeepaliveCount())
            metrics.put("udp_n_count", statEvent.udpN)
            metrics.put("tcp_n_count", statEvent.tcpN)
            metrics.put("udp_detect_high", statEvent.udpHigh)
            metrics.put("tcp_detect_high", statEvent.tcpHigh)
            metrics.put("udp_detect_medium", statEvent.udpMedium)
            metrics.put("tcp_detect_medium", statEvent.tcpMedium)
            metrics.put("udp_detect_low", statEvent.udpLow)
            metrics.put("tcp_detect_low", statEvent.tcpLow)
            metrics.put("duration", duration)
            if (AppState.apmAvailabilityEnabled) {
                val eventJson = JSONObject()
                eventJson.put("event_name", "vpn_detect_stat")
                eventJson.put("event_time", System.currentTimeMillis())
                eventJson.put("dimension", dimensions)
                eventJson.put("metric", metrics)
                AppScope.launch(Dispatchers.IO) { EventReporter.report(eventJson) }
            }
            // 更新成新的计数
            statEvent = StatEvent()
        }
    }

    /**
     * @param status 是否成功 0 成功, 非0 失败
     */
    @Throws(JSONException::class)
    fun reportSwitchNodeEvent(
        connectInfoBean: VpnInfoBean?,
        vpnId: Int,
        reconnectId: Int,
        proto: Int,
        status: Int,
        msg: JSONArray?,
        tryCount: Int,
        duration: Long,
        originCurrentNode: String? = null,
        newCurrentNode: String? = null
    ) {
        // A null connection returns before anything is sent and also before the stored probe
        // counts are cleared, so they stay for the next call.
        if (connectInfoBean == null) return
        if (status == 0) {
            // A successful switch (status 0) also raises a tunnel-change recovery tip;
            // sendVpnRecoveryEvent drops it if either node is empty or both are the same.
            sendVpnRecoveryEvent(
                "fixedByChangeTunnel",
                originCurrentNode,
                newCurrentNode
            )
        }
        val dimensions = JSONObject()
        // Unlike the other reports, vpn_id comes from the argument rather than from the
        // connection's current node.
        dimensions.put("vpn_id", vpnId.toString())
        dimensions.put("reconnect_id", reconnectId.toString())
        dimensions.put("mode", connectInfoBean.mode.name)
        dimensions.put("proto", proto.toString())
        dimensions.put("support_proto", connectInfoBean.location?.currentDotBean?.let { it.protocolMode.toString() })
        dimensions.put("status", status.toString())
        if (msg != null) {
            dimensions.put("msg", msg.toString())
        }
        // 计数
        val udpN = switchNodeMetricEvent.udpN
        val udpY = switchNodeMetricEvent.udpY
        val tcpY = switchNodeMetricEvent.tcpY
        val tcpN = switchNodeMetricEvent.tcpN
        // 上报
        val metrics = JSONObject()
        metrics.put("try_count", tryCount)
        metrics.put("duration", duration)
        metrics.put("udp_n_count", udpN)
        metrics.put("udp_y_count", udpY)
        metrics.put("tcp_n_count", tcpN)
        metrics.put("tcp_y_count", tcpY)
        // 获取最近一次接收数据时间到当前时间戳的毫秒数
        val lastRxTimestamp = Wireguard.getVpnLastRxTimestamp()
        // The library value is milliseconds since the last received data; integer division gives
        // whole seconds, so 4 500 ms becomes 4.
        metrics.put("traffic_duration", lastRxTimestamp / 1000)
        if (AppState.apmAvailabilityEnabled) {
            val eventJson = JSONObject()
            eventJson.put("event_name", "vpn_node_switch")
            eventJson.put("event_time", System.currentTimeMillis())
            eventJson.put("dimension", dimensions)
            eventJson.put("metric", metrics)
            AppScope.launch(Dispatchers.IO) { EventReporter.report(eventJson) }
        }
        // 清零
        switchNodeMetricEvent = SwitchNodeMetric(0, 0, 0, 0)
    }

    fun reportSwitchProtoEvent(
        connectInfoBean: VpnInfoBean?,
        proto: Int,
        status: Int,
        msg: String?,
        duration: Long,
        detectMetricEvent: SwitchNodeMetric
    ) {
        if (connectInfoBean == null) return
        if (status == 0) {
            // Only a successful protocol switch raises the recovery tip; this tip carries no from
            // or to nodes.
            sendVpnRecoveryEvent("fixedByChangeProtocol")
        }
        val dimensions = JSONObject()
        dimensions.put("vpn_id", connectInfoBean.location?.currentDotBean?.id?.toString())
        dimensions.put("mode", connectInfoBean.mode.name)
        dimensions.put("proto", proto.toString())
        dimensions.put("support_proto", connectInfoBean.location?.currentDotBean?.let { it.protocolMode.toString() })
        dimensions.put("status", status.toString())
        if (msg != null) {
            dimensions.put("msg", msg)
        }
        val metrics = JSONObject()
        metrics.put("duration", duration)
        // Unlike reportSwitchNodeEvent, the probe counts are passed in by the caller and the
        // shared switchNodeMetricEvent is left alone.
        metrics.put("udp_n_count", detectMetricEvent.udpN)
        metrics.put("udp_y_count", detectMetricEvent.udpY)
        metrics.put("tcp_n_count", detectMetricEvent.tcpN)
        metrics.put("tcp_y_count", detectMetricEvent.tcpY)
        // 获取最近一次接收数据时间到当前时间戳的毫秒数
        val lastRxTimestamp = Wireguard.getVpnLastRxTimestamp()
        metrics.put("traffic_duration", lastRxTimestamp / 1000)
        if (AppState.apmAvailabilityEnabled) {
            val eventJson = JSONObject()
            eventJson.put("event_name", "vpn_proto_switch")
            eventJson.put("event_time", System.currentTimeMillis())
            eventJson.put("dimension", dimensions)
            eventJson.put("metric", metrics)
            AppScope.launch(Dispatchers.IO) { EventReporter.report(eventJson) }
        }
    }

    // 本地记录vpn连接事件，如果app被杀需要在vpn断开链接的时候上报
    fun saveVpmConnectEvent(proto: Int, connectInfoBean: VpnInfoBean?) {
        if (connectInfoBean != null) {
            val event = VpnConnectEvent().apply {
                // A missing location, node or id is stored as 0 so the record can always be
                // serialized and reported later.
                vpnId = connectInfoBean.location?.currentDotBean?.id ?: 0
                mode = connectInfoBean.mode.name
                this.proto = proto
            }
            try {
                // Any write or serialization failure is swallowed, in which case no abnormal close
                // can be reported for this connection.
                MMKV.mmkvWithID("multi_process_kv")
                    .encode(
                        "vpn_connect_event",
                        TopGoApplication.getGson().toJson(event)
                    )
            } catch (e: Exception) {
            }
        }
    }


    fun sendVpnKickOutEvent(action: String) {
        val event = VpnTipEvent()
        event.action = action
        event.timestamp = System.currentTimeMillis()
        if (mVpnTipEventKV == null) {
            mVpnTipEventKV = VpnTipEventKV()
        }
        mVpnTipEventKV?.let {
            Logger.info("vpn_tips_event", "saveVpnKickOutEvent event=$event")
            // Kick-out tips go to their own vpn_tips_event store, not to the recovery key that
            // clearVpnRecoveryEvent empties.
            val mmkv = MMKV.mmkvWithID("vpn_tips_event")
            try {
                mmkv.encode("vpn_tips_event", TopGoApplication.getGson().toJson(event))
            } catch (e: Throwable) {
                Logger.error("vpn_tips_event", "saveVpnRecoveryEvent error", e)
            }
        }
    }

    fun sendVpnRecoveryEvent(action: String, origin: String? = null, current: String? = null) {
        Logger.info(
            TAG,
            "sendVpnRecoveryEvent action=$action, from=$origin, to=$current"
        )
        // The let block forces the lazy config holder to exist but the flag is read straight from
        // MMKV; an absent key decodes as false, so tips stay off unless enabled.
        val tipsEnable = mVpnConfigKV.let { MMKV.mmkvWithID("vpn_config").decodeBool("vpn_tips_enable") }
        if (!tipsEnable) {
            return
        }
        if (mVpnTipEventKV == null) {
            mVpnTipEventKV = VpnTipEventKV()
        }
        // A second fixing event is dropped while the stored event is already fixing; any other
        // action, including a fixed result, overwrites the stored one.
        if (action == "fixing" && mVpnTipEventKV?.recoveryEvent()?.action == "fixing") {
            // 已经在修复中，且要发起的仍然是修复事件断开，则忽略当次发送
            // 已经在修复中，且要发起的是修复完成事件，则继续发送，将原本的覆盖掉
            // 不在修复中，无论发起什么状态的事件都发送覆盖掉
            return
        }
        val event = VpnTipEvent()
        event.action = action
        event.timestamp = System.currentTimeMillis()
        // A tunnel-change recovery is dropped when from and to are equal or either is null or
        // empty: from A to A sends nothing.
        if ("fixedByChangeTunnel" == action && (origin == current || origin.isNullOrEmpty() || current.isNullOrEmpty())) {
            // 某些情况下，from 与 to 相同或者为空，直接忽略当次事件
            return
        }
        if (origin != null) {
            event.from = origin
        }
        if (current != null) {
            event.to = current
        }
        mVpnTipEventKV?.let {
            Logger.info("vpn_tips_event", "saveVpnRecoveryEvent event=$event")
            try {
                val eventJson = TopGoApplication.getGson().toJson(event)
                // The recovery event replaces the previous one under a single key, so only the
                // latest tip is kept.
                it.kv.encode("vpn_recovery_event", eventJson)
            } catch (e: Throwable) {
                Logger.error("vpn_tips_event", "saveVpnRecoveryEvent error", e)
            }
        }
    }

    /**
     * 实时统计
     */
    fun statEvent(udpDelay: Long, tcpDelay: Long) {
        // Thresholds fall back to 300 ms and 100 ms when unset; with these, a 150 ms sample counts
        // as medium, 350 ms as high and 50 ms as low.
        val metricHigh = if (vpnDelayMetricHigh > 0) vpnDelayMetricHigh else 300
        val metricLow = if (vpnDelayMetricLow > 0) vpnDelayMetricLow else 100
        // Any delay of 2000 ms or more is counted as a failed probe in tcpN instead of as a delay
        // bucket.
        if (tcpDelay < 2000) {
            if (tcpDelay >= metricHigh) {
                statEvent.tcpHigh++
            } else if (tcpDelay < metricHigh && tcpDelay >= metricLow) {
                statEvent.tcpMedium++
            } else if (tcpDelay < metricLow && tcpDelay > 0) {
                statEvent.tcpLow++
            }
        } else {
            statEvent.tcpN++
        }
        // UDP samples are bucketed by the same thresholds and 2000 ms cutoff as TCP.
        if (udpDelay < 2000) {
            if (udpDelay >= metricHigh) {
                statEvent.udpHigh++
            } else if (udpDelay < metricHigh && udpDelay >= metricLow) {
                statEvent.udpMedium++
            } else if (udpDelay < metricLow && udpDelay > 0) {
                statEvent.udpLow++
            }
        } else {
            statEvent.udpN++
        }
    }

    /**
     * 存储切换节点时连通性探测计数
     */
    fun storeSwitchNodeEvent(udpN: Int, udpY: Int, tcpN: Int, tcpY: Int) {
        // Each call replaces the earlier counts rather than adding to them.
        switchNodeMetricEvent = SwitchNodeMetric(udpN, udpY, tcpN, tcpY)
    }

    /**
     * Used for records restored from storage, so the dimensions come from the saved event instead
     * of the live connection, under the same event name as the live abnormal-close report.
     */
    fun reportAbnormalClose(event: VpnConnectEvent) {
        // 进程被杀死前有连接事件，则需要上报
        val dimensions = JSONObject()
        dimensions.put("vpn_id", event.vpnId.toString())
        dimensions.put("mode", event.mode)
        dimensions.put("proto", event.proto.toString())
        if (AppState.apmAvailabilityEnabled) {
            val eventJson = JSONObject()
            eventJson.put("event_name", "vpn_abnormal_close")
            eventJson.put("event_time", System.currentTimeMillis())
            eventJson.put("dimension", dimensions)
            AppScope.launch(Dispatchers.IO) { EventReporter.report(eventJson) }
        }
    }
}
