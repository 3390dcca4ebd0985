package unnamed

/** The callback of WifiStateReceiver. */
interface WifiStateListener {
    val callType: Int

    fun onWifiDisable(callBack: Boolean)
}
