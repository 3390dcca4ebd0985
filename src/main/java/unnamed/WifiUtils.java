package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Follows whether Wi-Fi is on: state holds the last known value, the listener hears each change. */
public final class WifiUtils {
    public final Context context;
    public final AtomicBoolean state = new AtomicBoolean();
    public WifiEnabledListener listener;

    public interface WifiEnabledListener {
        void onWifiEnabled(Boolean enabled);
    }

    public WifiUtils(Context context) {
        this.context = context;
    }

    /** Reads the system's Wi-Fi switch into state. */
    public static void sync(Context context, AtomicBoolean state) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        state.set(wifiManager != null && wifiManager.isWifiEnabled());
    }
}
