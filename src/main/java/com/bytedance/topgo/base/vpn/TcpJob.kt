/*
 * Pings ip:port over TCP when the current dot bean supports it and returns the latency in ms, 2000
 * on failure, or 0 if unsupported.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnInfoBean
import unnamed.Logger

suspend fun tcpJob(bean: VpnInfoBean, ip: String, port: Int, impl: VpnManagerImpl): Long {
    return if (bean.location.currentDotBean.supportTcp()) {
        val tcpPing = VpnLocationPingManager.reqTcpSinglePing(ip, port)
        Logger.log(VpnManagerImpl.logTag, " (wg0) [+] tryProtocolDetect tcp start tcpFailedCount=${impl.mTcpDetectFailedCount.get()}")
        // A result of -1 marks failure; each outcome extends its own streak counter on impl and
        // resets the opposite one.
        if (tcpPing == -1L) {
            impl.mTcpDetectFailedCount.incrementAndGet()
            impl.mTcpDetectSuccessCount.set(0)
        } else {
            impl.mTcpDetectFailedCount.set(0)
            impl.mTcpDetectSuccessCount.incrementAndGet()
        }
        Logger.log(VpnManagerImpl.logTag, " (wg0) [+] tryProtocolDetect tcp end tcpFailedCount=${impl.mTcpDetectFailedCount.get()}")
        // A failed ping counts as a 2000 ms penalty
        if (tcpPing == -1L) 2000L else tcpPing
    } else {
        0
    }
}
