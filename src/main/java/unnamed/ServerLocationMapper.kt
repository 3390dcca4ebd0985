package unnamed

import com.bytedance.topgo.bean.VpnLocationBean
import java.net.Inet4Address
import java.net.InetAddress

/**
 * Turns the dots of /api/vpn/list into the locations the app shows: "Auto" (every dot, the
 * fastest is picked) first, then one location per dot name. A dot's API address is its "ip".
 */
object ServerLocationMapper {
    @JvmStatic
    fun toLocationBeans(dots: List<VpnLocationBean.VpnDotBean>?): MutableList<VpnLocationBean> {
        val locations = ArrayList<VpnLocationBean>()
        if (dots.isNullOrEmpty()) return locations
        for (dot in dots) {
            if (dot.getApiIp().isNullOrEmpty()) dot.setApiIp(dot.vpnIp)
        }
        val auto = VpnLocationBean()
        auto.name = "Auto"
        auto.isAuto = true
        auto.vpnDotBeans = ArrayList(dots)
        locations.add(auto)
        for ((name, group) in dots.groupBy { it.name }) {
            val location = VpnLocationBean()
            location.name = name
            location.ip = group[0].vpnIp
            location.type = group[0].type
            location.vpnDotBeans = ArrayList(group)
            locations.add(location)
        }
        return locations
    }

    /** Resolves each dot's domain name to its first IPv4 address (ip4Domain); failures are logged. */
    @JvmStatic
    fun resolveDomains(dots: List<VpnLocationBean.VpnDotBean>?) {
        dots?.forEach { dot ->
            val domain = dot.domain
            if (!domain.isNullOrEmpty()) {
                try {
                    dot.ip4Domain = InetAddress.getAllByName(domain).firstOrNull { it is Inet4Address }?.hostAddress
                } catch (e: Exception) {
                    Logger.error("ServerLocationMapper", "failed to resolve $domain", e)
                }
            }
        }
    }
}
