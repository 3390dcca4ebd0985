package unnamed

import com.bytedance.topgo.fragment.VpnSettingFragment

/**
 * Result of MainActivity.changeVpnNode: from the home page (3) the outcome reaches the page as a
 * VpnLocationChangeEvent, so the callback only logs it; from the VPN settings page's confirm, the
 * page takes it through VpnSettingCallback of the same kind (and goes back).
 */
class VpnNodeChangeCallback(val kind: Int) : Callback {
    private var fragment: VpnSettingFragment? = null

    constructor(fragment: VpnSettingFragment, kind: Int) : this(kind) {
        this.fragment = fragment
    }

    override fun onResult(result: Any?) {
        Logger.info("VpnNodeChangeCallback", "node change $kind result = $result")
        fragment?.let { VpnSettingCallback(it, kind).accept(result) }
    }
}
