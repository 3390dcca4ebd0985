/*
 * Runs the UDP and TCP probes concurrently as children of the caller's scope, then reports both
 * latencies to VpnMetricManager once both finish.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnInfoBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * 同时探测协议
 */
suspend fun CoroutineScope.tryProtocolDetect(bean: VpnInfoBean, impl: VpnManagerImpl, ip: String, port: Int) {
    val udp = async {
        udpJob(bean, impl, ip, port)
    }
    val tcp = async {
        tcpJob(bean, ip, port, impl)
    }

    VpnMetricManager.statEvent(udp.await(), tcp.await())
}
