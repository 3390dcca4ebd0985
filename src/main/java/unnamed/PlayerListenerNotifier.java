package unnamed;

import com.byted.cast.common.source.IPlayerListener;
import com.byted.cast.common.source.ServiceInfo;

/**
 * Each method hands its values to the listener's matching member (the cast SDK's reports).
 */
public abstract class PlayerListenerNotifier {
    public static void notifyPlayerEvent(IPlayerListener iPlayerListener, int i, int i2, String str) {
        iPlayerListener.onEvent(i, i2, str);
    }

    public static void notifyPlayerProgress(IPlayerListener iPlayerListener, int i, int i2) {
        iPlayerListener.onProgress(i, i2);
    }

    public static void notifyPlayerError(IPlayerListener iPlayerListener, int i, String str) {
        iPlayerListener.onError(i, str);
    }

    public static void notifyServiceInfo(IPlayerListener iPlayerListener, ServiceInfo serviceInfo, int i, String str) {
        iPlayerListener.onServiceInfo(serviceInfo, i, str);
    }

    public static void notifyPlayerStatus(IPlayerListener iPlayerListener, int i, int i2) {
        iPlayerListener.onStatus(i, i2);
    }
}
