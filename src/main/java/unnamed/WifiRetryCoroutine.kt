package unnamed

import kotlinx.coroutines.delay

/** Switches Wi-Fi on, waits up to 10 s for it, then lets the helper's pending attempt go on. */
class WifiRetryCoroutine(private val helper: WifiConnectHelper) {
    suspend fun run() {
        @Suppress("DEPRECATION")
        helper.wifiManager.setWifiEnabled(true)
        var waited = 0
        while (!helper.wifiManager.isWifiEnabled && waited < 10) {
            delay(1000L)
            waited++
        }
        helper.connectionState?.accept(helper.wifiManager.isWifiEnabled)
    }
}
