package unnamed;

import com.byted.cast.common.source.IPlayerListener;
import com.byted.cast.common.source.ServiceInfo;

/**
 * Every method has an empty body, so calling any of them has no effect on the listener.
 */
public abstract class PlayerListenerNotifier {
    public static void notifyPlayerEvent(IPlayerListener iPlayerListener, int i, int i2, String str) {
    }

    public static void notifyPlayerProgress(IPlayerListener iPlayerListener, int i, int i2) {
    }

    public static void notifyPlayerError(IPlayerListener iPlayerListener, int i, String str) {
    }

    public static void notifyServiceInfo(IPlayerListener iPlayerListener, ServiceInfo serviceInfo, int i, String str) {
    }

    public static void notifyPlayerStatus(IPlayerListener iPlayerListener, int i, int i2) {
    }
}
