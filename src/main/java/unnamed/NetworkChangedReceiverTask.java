package unnamed;

import android.content.IntentFilter;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.utils.NetworkUtils;

/**
 * Adds (mode 0) or removes (other modes) one listener of a NetworkChangedReceiver, as a posted
 * task. The receiver is registered with the first listener, starting from the current network
 * type, and unregistered after the last one.
 */
public final class NetworkChangedReceiverTask implements Runnable {
    private final NetworkUtils.NetworkChangedReceiver receiver;
    private final OnNetworkStatusChangedListener listener;
    private final int mode;

    public NetworkChangedReceiverTask(NetworkUtils.NetworkChangedReceiver receiver, OnNetworkStatusChangedListener listener, int mode) {
        this.receiver = receiver;
        this.listener = listener;
        this.mode = mode;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        int size = receiver.listeners.size();
        if (mode == 0) {
            receiver.listeners.add(listener);
            if (size == 0 && receiver.listeners.size() == 1) {
                receiver.networkType = NetworkUtils.getNetworkType(TopGoApplication.instance);
                TopGoApplication.instance.registerReceiver(receiver,
                        new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            }
        } else {
            receiver.listeners.remove(listener);
            if (size == 1 && receiver.listeners.size() == 0) {
                TopGoApplication.instance.unregisterReceiver(receiver);
            }
        }
    }
}
