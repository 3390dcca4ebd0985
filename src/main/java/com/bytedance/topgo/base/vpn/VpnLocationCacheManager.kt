package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.VpnLocationBean

/**
 * The VPN locations of the process: the list shown and connected to (vpnLocBeans, updated once
 * the latency test is done) and the list as the server last sent it (networkVpnLocBeans).
 */
object VpnLocationCacheManager {
    @JvmField
    @Volatile
    var vpnLocBeans: MutableList<VpnLocationBean> = ArrayList()

    @Volatile
    private var networkVpnLocBeans: MutableList<VpnLocationBean> = ArrayList()

    @JvmStatic
    fun getVpnLocBeans(): MutableList<VpnLocationBean> = vpnLocBeans

    /** The locations with at least one dot that supports the mode. */
    @JvmStatic
    fun getVpnLocBeans(mode: VpnInfoBean.VpnMode?): MutableList<VpnLocationBean> {
        val full = mode != null && mode.mode == VpnInfoBean.VpnMode.FULL.mode
        return vpnLocBeans.filterTo(ArrayList()) { location ->
            location.vpnDotBeans?.any { if (full) it.supportFull() else it.supportSplit() } == true
        }
    }

    @JvmStatic
    fun setVpnLocBeans(locations: List<VpnLocationBean?>?) {
        setVpnLocBeans(locations, false)
    }

    /** Null entries are dropped; fromNetwork says the list comes straight from the server. */
    @JvmStatic
    fun setVpnLocBeans(locations: List<VpnLocationBean?>?, fromNetwork: Boolean) {
        vpnLocBeans = copy(locations)
    }

    @JvmStatic
    fun getNetworkVpnLocBeans(): MutableList<VpnLocationBean> = networkVpnLocBeans

    @JvmStatic
    fun setNetworkVpnLocBeans(locations: List<VpnLocationBean?>?) {
        networkVpnLocBeans = copy(locations)
    }

    /** Whether the location's current dot has been latency-tested. */
    @JvmStatic
    fun getDotHasTest(location: VpnLocationBean): Boolean = location.getCurrentDot()?.hastest == true

    /** The measured latency of the location's current dot in ms; a failed test counts as a timeout. */
    @JvmStatic
    fun calcVpnDelay(location: VpnLocationBean): Long {
        val dot = location.getCurrentDot()
        return if (dot == null || !dot.testOk) Long.MAX_VALUE else dot.delay
    }

    @JvmStatic
    fun hasVpnLocations(): Boolean = vpnLocBeans.isNotEmpty()

    @JvmStatic
    fun isHasVpnLocation(): Boolean = hasVpnLocations()

    /** The API ip of every dot, once each. */
    @JvmStatic
    fun getAllNodeApiIps(): List<String> = collectApiIps(false)

    /** The API ips of the dots that full mode must route outside the tunnel. */
    @JvmStatic
    fun getFullModeExcludeIpResult(): List<String> = collectApiIps(true)

    private fun collectApiIps(onlyExcluded: Boolean): List<String> {
        val ips = ArrayList<String>()
        for (location in vpnLocBeans) {
            for (dot in location.vpnDotBeans ?: continue) {
                val ip = dot.getApiIp()
                if (ip != null && !ips.contains(ip) && (!onlyExcluded || dot.needExclude())) {
                    ips.add(ip)
                }
            }
        }
        return ips
    }

    private fun copy(locations: List<VpnLocationBean?>?): MutableList<VpnLocationBean> =
        locations?.filterNotNullTo(ArrayList()) ?: ArrayList()
}
