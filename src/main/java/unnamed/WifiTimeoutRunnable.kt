package unnamed

import com.bytedance.topgo.utils.wifi.WifiPeapConnErr

/**
 * Ends a connect attempt of WifiConnectHelper: stops listening, and reports connected when the
 * device is now on [ssid], else failed. Kind 0 ends the reuse of an old configuration (secondary
 * receiver, failure ERR_OLD_CONFIG_EXIST); kind 1 a new configuration (primary receiver), unless
 * its result was already reported.
 */
class WifiTimeoutRunnable(
    private val helper: WifiConnectHelper,
    private val ssid: String?,
    private val kind: Int
) : Runnable {
    override fun run() {
        val receiver = if (kind == 0) helper.secondaryConnectionReceiver else helper.connectionReceiver
        WifiConnectHelper.unregisterReceiverSafely(helper.activity, receiver)
        WifiConnectHelper.unregisterReceiverSafely(helper.activity, helper.wifiStateReceiver)
        helper.mainHandler.removeCallbacksAndMessages(null)
        val state = helper.connectionState
        if (kind != 0 && state != null && !state.isConnecting) {
            return
        }
        state?.isConnecting = false
        if (PermissionUtils.isAlreadyConnected(helper.wifiManager, helper.connectivityManager, ssid)) {
            helper.connectListener?.onConnected()
        } else {
            helper.connectListener?.onConnectFailed(
                if (kind == 0) WifiPeapConnErr.ERR_OLD_CONFIG_EXIST else WifiPeapConnErr.ERR_CONNECT_FAILED
            )
        }
    }
}
