/*
 * Connection callback that passes Wi-Fi connect outcomes on to the WifiConnectHelper's own
 * listener. Index 0 unregisters the helper's secondary receiver and, on failure, always reports
 * ERR_OLD_CONFIG_EXIST. Any other index unregisters the main receiver on success, delays failure
 * handling by 3000 ms through a RunnableDispatcher, and reports both outcomes as a
 * wifi_connection_status event with status, SSID and, on failure, a message.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.bytedance.topgo.utils.wifi.WifiConnectionReceiver;
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr;

import java.util.HashMap;

public final class WifiConnectListener implements ConnectListener {
    public final int index;
    public final WifiConnectHelper utils;

    public WifiConnectListener(WifiConnectHelper wifiUtils, int index) {
        this.index = index;
        this.utils = wifiUtils;
    }

    @Override
    public final void onConnected() {
        switch (index) {
            case 0: {
                WifiConnectHelper wifiUtils = this.utils;
                // getClass() here only forces a null check on the helper.
                wifiUtils.getClass();
                Logger.info("WifiUtils", "CONNECTED SUCCESSFULLY");
                // The receiver is unregistered before the outer listener runs, so it is already
                // gone when that listener is told.
                WifiConnectionReceiver receiver = wifiUtils.secondaryConnectionReceiver;
                WifiConnectHelper.unregisterReceiverSafely(wifiUtils.activity, receiver);
                // Passing null clears every pending callback and message on the main handler,
                // including any dispatcher posted earlier by a failure on the same helper.
                wifiUtils.mainHandler.removeCallbacksAndMessages(null);
                ConnectListener listener = wifiUtils.connectListener;
                if (listener != null) {
                    listener.onConnected();
                }
                return;
            }
            default: {
                WifiConnectHelper wifiUtils = this.utils;
                wifiUtils.getClass();
                Logger.info("WifiUtils", "CONNECTED SUCCESSFULLY");
                WifiConnectionReceiver receiver = wifiUtils.connectionReceiver;
                WifiConnectHelper.unregisterReceiverSafely(wifiUtils.activity, receiver);
                wifiUtils.mainHandler.removeCallbacksAndMessages(null);
                ConnectListener listener = wifiUtils.connectListener;
                if (listener != null) {
                    listener.onConnected();
                }
                // Sent after the outer listener returns; status "0" marks success, and a null SSID
                // is sent as an empty string.
                HashMap eventParams = new HashMap();
                eventParams.put("status", "0");
                String ssid = wifiUtils.getCurrentSsid();
                if (ssid == null) {
                    ssid = "";
                }
                eventParams.put("ssid", ssid);
                EventReporter.report("wifi_connection_status", eventParams, null);
                return;
            }
        }
    }

    @Override
    public final void onConnectFailed(WifiPeapConnErr wifiPeapConnErr) {
        switch (index) {
            case 0: {
                Intrinsics.checkNotNullParameter(wifiPeapConnErr, "connectionError");
                WifiConnectHelper wifiUtils = this.utils;
                wifiUtils.getClass();
                // The incoming error is only null-checked; the log and the outer listener both get
                // ERR_OLD_CONFIG_EXIST instead.
                WifiPeapConnErr reportedErr = WifiPeapConnErr.ERR_OLD_CONFIG_EXIST;
                Logger.info("WifiUtils", "DIDN'T CONNECT TO WIFI " + reportedErr);
                WifiConnectionReceiver receiver = wifiUtils.secondaryConnectionReceiver;
                WifiConnectHelper.unregisterReceiverSafely(wifiUtils.activity, receiver);
                wifiUtils.mainHandler.removeCallbacksAndMessages(null);
                ConnectListener listener = wifiUtils.connectListener;
                if (listener != null) {
                    listener.onConnectFailed(reportedErr);
                }
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(wifiPeapConnErr, "connectionError");
                WifiConnectHelper wifiUtils = this.utils;
                wifiUtils.getClass();
                Logger.info("WifiUtils", "DIDN'T CONNECT TO WIFI " + wifiPeapConnErr);
                // Unlike the success path, no receiver is unregistered here; the dispatcher built
                // with 20, the helper and the error runs on the main handler after 3000 ms, unless
                // a later success on the same helper clears the handler first.
                wifiUtils.mainHandler.postDelayed(new RunnableDispatcher(20, wifiUtils, wifiPeapConnErr), 3000L);
                HashMap eventParams = new HashMap();
                // The event carries the error's numeric code as a string plus its message, e.g.
                // code 3 becomes status "3".
                eventParams.put("status", String.valueOf(wifiPeapConnErr.getCode()));
                eventParams.put("msg", wifiPeapConnErr.getMsg());
                String ssid = wifiUtils.getCurrentSsid();
                if (ssid == null) {
                    ssid = "";
                }
                eventParams.put("ssid", ssid);
                EventReporter.report("wifi_connection_status", eventParams, null);
                return;
            }
        }
    }
}
