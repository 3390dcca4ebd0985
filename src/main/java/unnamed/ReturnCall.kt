package unnamed

/** The callback of WifiStateReceiver. */
interface ReturnCall {
    val callType: Int

    fun onWifiDisable(callBack: Boolean)
}
