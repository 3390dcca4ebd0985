package unnamed;

import android.content.BroadcastReceiver;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * Runs a receiver's delayed work, chosen by kind. 9: NetworkUtils.NetworkChangedReceiver reads the
 * network type and, when it differs from the last one, tells every listener.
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
        if (kind == 9) {
            NetworkUtils.NetworkChangedReceiver changedReceiver = (NetworkUtils.NetworkChangedReceiver) receiver;
            NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(TopGoApplication.instance);
            if (type == changedReceiver.networkType) {
                return;
            }
            changedReceiver.networkType = type;
            for (Object listener : new ArrayList<Object>(changedReceiver.listeners)) {
                if (type == NetworkUtils.NetworkType.NETWORK_NO) {
                    ((ActivityCallback) listener).onDisconnected();
                } else {
                    ((ActivityCallback) listener).onConnected(type);
                }
            }
        }
    }
}
