/*
 * Disables the Wi-Fi network whose id the shared IntRef holds on the IO dispatcher, then on the
 * main dispatcher logs the outcome and calls the listener's success or failure callback based on
 * the returned boolean.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

class WifiDisconnectJob(private val helper: WifiConnectHelper, private val networkId: Ref.IntRef, private val ssid: String, private val listener: DisconnectListener) {
    suspend fun run() {
        val result = withContext(Dispatchers.IO) {
            helper.wifiManager.disableNetwork(networkId.element)
        }

        withContext(Dispatchers.Main) {
            Logger.log("WifiUtils", "doDisconnect ssid = $ssid result = $result")
            if (result) listener.onDisconnected() else listener.onDisconnectFailed()
        }
    }
}
