/*
 * Runs a UDP MTU detection against ip:port when the current dot bean supports UDP and updates
 * impl's UDP streak counters; it returns elapsed ms, 2000 on failure, or 0 if unsupported.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnInfoBean
import unnamed.Logger

suspend fun udpJob(bean: VpnInfoBean, impl: VpnManagerImpl, ip: String, port: Int): Long {
    return if (bean.location.currentDotBean.supportUdp()) {
        Logger.log(VpnManagerImpl.logTag, " (wg0) [+] tryProtocolDetect udp start udpFailedCount=${impl.mUdpDetectFailedCount.get()}")
        val startTime = System.currentTimeMillis()
        // Probes with selectedMtu plus 32, so 1280 becomes 1312; the latency is the wall-clock
        // time measured around this call.
        val mtuPing = VpnLocationPingManager.reqMtuDetect(ip, port, bean.selectedMtu + 32)
        val pingNum = System.currentTimeMillis() - startTime
        if (!mtuPing) {
            impl.mUdpDetectFailedCount.incrementAndGet()
            impl.mUdpDetectSuccessCount.set(0)
        } else {
            impl.mUdpDetectSuccessCount.incrementAndGet()
            impl.mUdpDetectFailedCount.set(0)
        }
        Logger.log(VpnManagerImpl.logTag, " (wg0) [+] tryProtocolDetect udp end udpFailedCount=${impl.mUdpDetectFailedCount.get()}")
        // A failed detection counts as a 2000 ms penalty
        if (!mtuPing) 2000L else pingNum
    } else {
        0
    }
}
