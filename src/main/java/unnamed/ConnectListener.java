package unnamed;

import com.bytedance.topgo.utils.wifi.WifiPeapConnErr;

/** The result of WifiConnectHelper.doConnect. */
public interface ConnectListener {
    void onConnected();

    void onConnectFailed(WifiPeapConnErr connectionError);

    /** Wi-Fi was switched off during the attempt. */
    default void onLocationDisable() {
    }
}
