package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnInfoBean
import kotlinx.coroutines.coroutineScope

/**
 * Runs one round of the UDP and TCP probes (tryProtocolDetect) for the service's current
 * VpnManagerImpl; their counters land on that instance.
 */
object DetectWraper {
    suspend fun detect(ip: String, port: Int, bean: VpnInfoBean) = coroutineScope {
        val impl = VpnManagerImpl.gVpnManager ?: return@coroutineScope
        tryProtocolDetect(bean, impl, ip, port)
    }
}
