package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.bytedance.topgo.utils.wifi.WifiConnectionReceiver;
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr;

import java.util.HashMap;

/**
 * index 0 cleans up the secondary connection receiver and any other value the primary one. On
 * failure, only index 0 cleans up at once.
 */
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
                wifiUtils.getClass();
                Logger.info("WifiUtils", "CONNECTED SUCCESSFULLY");
                WifiConnectionReceiver receiver = wifiUtils.secondaryConnectionReceiver;
                // removeCallbacksAndMessages(null) drops every pending callback on mainHandler,
                // not just ones posted by this class.
                WifiConnectHelper.unregisterReceiverSafely(wifiUtils.activity, receiver);
                wifiUtils.mainHandler.removeCallbacksAndMessages(null);
                ConnectListener wifiConnectListenerFixed1 = wifiUtils.connectListener;
                if (wifiConnectListenerFixed1 != null) {
                    // connectListener is optional; a null one is skipped.
                    wifiConnectListenerFixed1.onConnected();
                }
                return;
            }
            default: {
                WifiConnectHelper wifiUtils2 = this.utils;
                wifiUtils2.getClass();
                Logger.info("WifiUtils", "CONNECTED SUCCESSFULLY");
                WifiConnectionReceiver receiver2 = wifiUtils2.connectionReceiver;
                WifiConnectHelper.unregisterReceiverSafely(wifiUtils2.activity, receiver2);
                wifiUtils2.mainHandler.removeCallbacksAndMessages(null);
                ConnectListener wifiConnectListenerFixed2 = wifiUtils2.connectListener;
                if (wifiConnectListenerFixed2 != null) {
                    wifiConnectListenerFixed2.onConnected();
                }
                // Status "0" reports success; a null SSID is reported as an empty string.
                HashMap hashMap = new HashMap();
                hashMap.put("status", "0");
                String x = wifiUtils2.getCurrentSsid();
                if (x == null) {
                    x = "";
                }
                hashMap.put("ssid", x);
                EventReporter.report("wifi_connection_status", hashMap, null);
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
                // This branch logs and forwards ERR_OLD_CONFIG_EXIST whatever error was passed in.
                WifiPeapConnErr wifiPeapConnErr2 = WifiPeapConnErr.ERR_OLD_CONFIG_EXIST;
                Logger.info("WifiUtils", "DIDN'T CONNECT TO WIFI " + wifiPeapConnErr2);
                WifiConnectionReceiver receiver = wifiUtils.secondaryConnectionReceiver;
                WifiConnectHelper.unregisterReceiverSafely(wifiUtils.activity, receiver);
                wifiUtils.mainHandler.removeCallbacksAndMessages(null);
                ConnectListener wifiConnectListenerFixed1 = wifiUtils.connectListener;
                if (wifiConnectListenerFixed1 != null) {
                    wifiConnectListenerFixed1.onConnectFailed(wifiPeapConnErr2);
                }
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(wifiPeapConnErr, "connectionError");
                WifiConnectHelper wifiUtils2 = this.utils;
                wifiUtils2.getClass();
                Logger.info("WifiUtils", "DIDN'T CONNECT TO WIFI " + wifiPeapConnErr);
                // Failure handling is posted 3 seconds later and the receiver stays registered for
                // now, while the event below is reported at once.
                wifiUtils2.mainHandler.postDelayed(new RunnableDispatcher(20, wifiUtils2, wifiPeapConnErr), 3000L);
                HashMap hashMap = new HashMap();
                // status carries the numeric error code and msg its text.
                hashMap.put("status", String.valueOf(wifiPeapConnErr.getCode()));
                hashMap.put("msg", wifiPeapConnErr.getMsg());
                String x = wifiUtils2.getCurrentSsid();
                if (x == null) {
                    x = "";
                }
                hashMap.put("ssid", x);
                EventReporter.report("wifi_connection_status", hashMap, null);
                return;
            }
        }
    }
}
