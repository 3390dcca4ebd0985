package unnamed

/**
 * Result of MainActivity.changeVpnNode from the home page (3); the outcome reaches the page as a
 * VpnLocationChangeEvent, so the callback only logs it.
 */
class VpnNodeChangeCallback(val kind: Int) : Callback {
    override fun onResult(result: Any?) {
        Logger.info("VpnNodeChangeCallback", "node change $kind result = $result")
    }
}
