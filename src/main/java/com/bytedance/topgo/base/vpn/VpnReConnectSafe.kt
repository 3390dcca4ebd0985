/*
 * Wraps tryReConnectVpn so exceptions are logged, not thrown. On failure it returns the input with
 * an empty reason array, and it returns null when the input is null.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnInfoBean
import kotlin.Pair
import org.json.JSONArray
import unnamed.Logger

/**
 * 重连VPN，同时返回本次重连相关的状态信息，以便计算指标
 */
internal suspend fun VpnManagerImpl.tryReConnectVpnSafely(vpnStatus : VpnInfoBean?): Pair<VpnInfoBean?, JSONArray>? {
    return try {
        vpnStatus?.let { tryReConnectVpn(it) }
    } catch (e: Exception) {
        Logger.error(VpnManagerImpl.logTag, " (wg0) [-] failed to reConnectVpn", e)
        vpnStatus to JSONArray()
    }
}
