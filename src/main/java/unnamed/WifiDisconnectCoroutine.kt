package unnamed

/**
 * Disconnects from the current WiFi network.
 */
class WifiDisconnectCoroutine(
    private val helper: WifiConnectHelper
) {
    suspend fun run(): Boolean {
        Logger.log("WifiUtils", "start disconnect")
        // Returns WifiManager's result. False makes WifiConnectTask report ERR_ENABLE_WIFI.
        return helper.wifiManager.disconnect()
    }
}
