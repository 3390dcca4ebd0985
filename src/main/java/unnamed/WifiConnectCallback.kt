package unnamed

import kotlinx.coroutines.delay

/**
 * The supplicant reported an authentication error: 3 s later the attempt is checked once more
 * and ended (the device may still have joined the network).
 */
class WifiConnectCallback(private val helper: WifiConnectHelper) {
    suspend fun run() {
        delay(3000L)
        WifiTimeoutRunnable(helper, helper.connectingSsid, 1).run()
    }
}
