package unnamed

import com.bytedance.topgo.utils.wifi.WifiPeapConnErr

/**
 * The supplicant reported an authentication error: WifiConnectListener reports it and checks the
 * attempt once more 3 s later (RunnableDispatcher's double check: the device may still have
 * joined the network).
 */
class WifiConnectCallback(private val helper: WifiConnectHelper) {
    fun run() {
        WifiConnectListener(helper, 1).onConnectFailed(WifiPeapConnErr.ERR_CONNECT_FAILED)
    }
}
