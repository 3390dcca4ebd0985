/*
 * Reads the current network type from the application instance and passes it to a receiver's
 * listeners: onDisconnected for NETWORK_NO, onConnected(type) for anything else. Any kind other
 * than 8 or 9 does nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * Runs a receiver's delayed work, chosen by kind. 9: NetworkUtils.NetworkChangedReceiver reads the
 * network type and, when it differs from the last one, tells every listener. 8:
 * NetworkUtils.NetworkChangedNotIgnoreSameReceiver tells every listener the network type, whatever
 * it was before.
 */
public final class DispatchRunnable implements Runnable {
    private final BroadcastReceiver receiver;
    private final int kind;

    public DispatchRunnable(BroadcastReceiver receiver, int kind) {
        this.receiver = receiver;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 8) {
            NetworkUtils.NetworkChangedNotIgnoreSameReceiver everyChangeReceiver = (NetworkUtils.NetworkChangedNotIgnoreSameReceiver) receiver;
            // The listener list is copied first, so a listener that adds or removes listeners
            // while being told cannot disturb this loop.
            tell(new ArrayList<Object>(everyChangeReceiver.listeners), NetworkUtils.getNetworkType(TopGoApplication.instance));
            return;
        }
        if (kind == 9) {
            NetworkUtils.NetworkChangedReceiver changedReceiver = (NetworkUtils.NetworkChangedReceiver) receiver;
            NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(TopGoApplication.instance);
            if (type == changedReceiver.networkType) {
                return;
            }
            // Stored before the listeners are told, so the next run compares against this type.
            // For example, WIFI followed by WIFI again tells the listeners only once.
            changedReceiver.networkType = type;
            tell(new ArrayList<Object>(changedReceiver.listeners), type);
        }
    }

    private static void tell(ArrayList<Object> listeners, NetworkUtils.NetworkType type) {
        for (Object listener : listeners) {
            // Each listener must implement OnNetworkStatusChangedListener. Otherwise the cast
            // throws, and the listeners after it are not told.
            if (type == NetworkUtils.NetworkType.NETWORK_NO) {
                ((OnNetworkStatusChangedListener) listener).onDisconnected();
            } else {
                ((OnNetworkStatusChangedListener) listener).onConnected(type);
            }
        }
    }
}
