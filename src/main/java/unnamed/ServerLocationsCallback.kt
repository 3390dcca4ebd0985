package unnamed

import com.bytedance.topgo.base.vpn.VpnLocationCacheManager
import com.bytedance.topgo.base.vpn.VpnLocationPingManager
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.fragment.VpnSettingFragment

/**
 * The server list the VPN settings page asked for (kind 2: its refresh button): the list becomes
 * the network list and is pinged; the page takes the result through VpnSettingCallback 0.
 */
class ServerLocationsCallback(val fragment: VpnSettingFragment, val kind: Int) : ValueConsumer<MutableList<VpnLocationBean>> {
    override fun accept(value: MutableList<VpnLocationBean>) {
        VpnLocationCacheManager.setNetworkVpnLocBeans(value)
        val pingResult = VpnSettingCallback(fragment, 0)
        // A ping run already going takes no new list and calls no callback: the page then only
        // stops waiting.
        if (!VpnLocationPingManager.execute(value) { pingResult.accept(it) }) {
            fragment.hideProgressDialog()
        }
    }
}
