/*
 * Refreshes the node list, pings the nodes and, if the current connection is in the success state,
 * reconnects to switch nodes. The list comes from the api; if that throws, the cached copy is
 * tried instead. Each early exit adds a reason to preconnectReason and reports a switch-node event
 * with the time elapsed since the start. Ping results are kept in VpnLocationCacheManager, and
 * later steps read them back from there, so the list is stored before pinging.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnInfoBean
import unnamed.ServerLocationMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import unnamed.Logger
import wireguard.Wireguard

/**
 * 重新拉取节点列表并测速后切换节点重连，返回重连后的VPN信息
 */
internal suspend fun VpnManagerImpl.reConnectVpnResult(bean:VpnInfoBean):VpnInfoBean? {
    // The network type and start time are captured first, so every reported event carries the
    // pre-switch type and duration.
    val preconnectVpnType = Wireguard.getVpnNetType().toInt()
    val preconnectTime = System.currentTimeMillis()
    val preconnectReason = JSONArray()

    // 请求失败时退回到本地缓存
    val locBeansRes = kotlin.runCatching {
        withContext(Dispatchers.IO) {
            requestVpnLocations()
        }
    }.getOrElse {
        Logger.error(VpnManagerImpl.logTag, " (wg0) reConnectVpn request vpn locations error", it)
        kotlin.runCatching {
            withContext(Dispatchers.IO) {
                requestCachedVpnLocations()
            }
        }.getOrElse {
            Logger.error(VpnManagerImpl.logTag, " (wg0) reConnectVpn request vpn locations by cache error", it)
            null
        }
    }

    val locations = if (locBeansRes == null || locBeansRes.code != 0)  {
        preconnectReason.put(
            JSONObject()
                .put("node_id", bean.location.currentDot.id)
                .put("msg", "no support nodes")
        )

        VpnMetricManager.reportSwitchNodeEvent(
            bean, bean.location.currentDot.id,
            0,preconnectVpnType, 1, preconnectReason, 1,
            System.currentTimeMillis() - preconnectTime
        )
        // A missing list schedules another reconnect attempt before returning null. The
        // no-reconnect-support exit below does not retry.
        retryReConnectVpn()

        Logger.info(VpnManagerImpl.logTag, " (wg0) reConnectVpn no location")
        return null
    } else locBeansRes.data

    // One node supporting reconnect is enough; a null data list counts as unsupported.
    val supportReconnect = locations?.any { it.supportReconnect() } == true

    if(!supportReconnect) {
        preconnectReason.put(
            JSONObject().put("node_id", bean.location.currentDot.id)
                .put("msg", "not support reconnect")
        )
        VpnMetricManager.reportSwitchNodeEvent(
            bean, bean.location.currentDot.id,
            0,preconnectVpnType, 1, preconnectReason, 1,
            System.currentTimeMillis() - preconnectTime
        )
        return null
    }


    val locBeans = ServerLocationMapper.toLocationBeans(locBeansRes.data)
    VpnLocationCacheManager.setVpnLocBeans(locBeans)
    //ping

    VpnLocationPingManager.excuteSuspend(locBeans = VpnLocationCacheManager.vpnLocBeans)


    Logger.info(
        VpnManagerImpl.logTag,
        " (wg0) reConnectVpn pingpong end result ${VpnLocationCacheManager.vpnLocBeans}"
    )


    //准备重连
    val currentInfo = this.vpnInfoBean

    // Node switching runs only when a current VPN info exists and its status code equals the
    // success code.
    if(currentInfo != null && currentInfo.entity?.status?.code == ConnStatus.ConnStatusSuccess.code){

        val locs = VpnLocationCacheManager.vpnLocBeans
        // With no stored list the flag stays null and is treated as not all slow, so switching
        // goes ahead.
        val allNodePingSlow:Boolean? =  locs?.let {
             VpnLocationPingManager.isAllNodePingSlow(beans = it)
        }

        // This branch retries but returns nothing itself, so control falls through to the final
        // return of the current info.
        if (allNodePingSlow == true){
            Logger.info(VpnManagerImpl.logTag, " (wg0) reconnectVpn failed allNodePingSlow = $allNodePingSlow")
            preconnectReason.put(
                JSONObject()
                    .put("node_id", bean.location.currentDot.id)
                    .put("msg", "all nodes ping slow")
            )

            VpnMetricManager.reportSwitchNodeEvent(
                bean,
                bean.location.currentDot.id,
                0,
                preconnectVpnType,
                1,
                preconnectReason,
                1,
                System.currentTimeMillis() - preconnectTime
            )
            retryReConnectVpn()
        }else{

            // Retry counters are cleared before switching, so the reconnect starts with fresh
            // handshake and location try counts.
            currentInfo.resetHandshakeRetryDotCount()
            VpnOperatorImplKt.resetLocationsTryCount(currentInfo.location)

            // The old dot id and name are read before reconnecting, because the report afterwards
            // pairs them with bean's current dot at that later point.
            val preconnectDotId = bean.location.currentDotBean.id
            val preconnectDotName = bean.location.currentDotBean.name
            //切换节点
            val res = withContext(Dispatchers.IO) {
                return@withContext tryReConnectVpnSafely(currentInfo)
            }
            if (res != null) {
                // The result flag is 0 when the reconnect status is success and 1 otherwise;
                // res.second supplies the reasons gathered during the reconnect.
                VpnMetricManager.reportSwitchNodeEvent(
                    bean, preconnectDotId,bean.location.currentDot.id,
                    preconnectVpnType,
                    if (res.first?.entity?.reConnectStatus == ConnStatus.ConnStatusSuccess)  0 else 1,
                    res.second, 1,
                    System.currentTimeMillis() - preconnectTime,
                    preconnectDotName,bean.location.currentDot.name
                )
                // A successful switch clears the bad-network flag; a null res makes the function
                // return null.
                if(res.first?.entity?.reConnectStatus == ConnStatus.ConnStatusSuccess){
                    isBadNetwork = false
                }
            }
            return res?.first
        }
    }

    // Reached when there is no current info, when it is not in the success state, or after the
    // all-slow retry.
    return currentInfo;
}
