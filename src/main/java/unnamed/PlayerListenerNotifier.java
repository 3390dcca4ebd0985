/*
 * Static helpers that forward player event, progress, error, service-info and status reports to an
 * IPlayerListener, one listener call each, passing every argument through unchanged and in the
 * same order. The class holds no state, and none of the helpers checks the listener for null.
 */
package unnamed;

import com.byted.cast.common.source.IPlayerListener;
import com.byted.cast.common.source.ServiceInfo;

/**
 * Each method hands its values to the listener's matching member (the cast SDK's reports).
 */
public abstract class PlayerListenerNotifier {
    public static void notifyPlayerEvent(IPlayerListener listener, int what, int extra, String info) {
        listener.onEvent(what, extra, info);
    }

    public static void notifyPlayerProgress(IPlayerListener listener, int duration, int position) {
        listener.onProgress(duration, position);
    }

    public static void notifyPlayerError(IPlayerListener listener, int what, String info) {
        listener.onError(what, info);
    }

    public static void notifyServiceInfo(IPlayerListener listener, ServiceInfo serviceInfo, int what, String info) {
        listener.onServiceInfo(serviceInfo, what, info);
    }

    public static void notifyPlayerStatus(IPlayerListener listener, int status, int extra) {
        listener.onStatus(status, extra);
    }
}
