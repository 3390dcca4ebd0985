/*
 * Routes an asynchronous result back to a VpnSettingFragment, choosing the reaction by the type
 * code fixed at construction.
 */
package unnamed

import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.base.vpn.VpnLocationCacheManager
import com.bytedance.topgo.bean.VpnExportInfoBean
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.fragment.VpnSettingFragment

class VpnSettingCallback(@JvmField val fragment: VpnSettingFragment, @JvmField val type: Int) : ValueConsumer<Any?> {

    override fun accept(value: Any?) {
        when (type) {
            // Type 0 follows a location ping: the network location list becomes the cached list, a
            // cloud node is picked from it, the view model publishes ping results, exports are
            // requested with false, and the progress dialog is hidden later through doLater.
            0 -> {
                val vpnLocationBean = value as VpnLocationBean?
                log(fragment.logTag, "pingVpnLocation result")
                VpnLocationCacheManager.setVpnLocBeans(VpnLocationCacheManager.getNetworkVpnLocBeans())
                fragment.pickCloudNode(VpnLocationCacheManager.getNetworkVpnLocBeans())
                fragment.vpnLocationViewModel.performPingResult()
                doLater { fragment.hideProgressDialog() }
                fragment.requestVpnExports(false)
            }
            1 -> {
                val vpnExportInfoBean = value as VpnExportInfoBean?
                fragment.requestVpnExports(true)
            }
            2 -> {
                val vpnExportInfoBean = value as VpnExportInfoBean?
                fragment.requestVpnExports(true)
            }
            else -> {
                // Any other type closes the screen: while the activity is still active it hides
                // the dialog and pops the navigation back stack, ignoring any exception.
                val result = value as Boolean?
                if (isActive(fragment.activity)) {
                    try {
                        fragment.hideProgressDialog()
                        fragment.findNavController().popBackStack()
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }
}
