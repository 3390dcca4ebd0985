/*
 * Performs one deferred add or remove of a network-status listener on a shared receiver, so the
 * change can be posted to run later. The receiver's listener collection is the shared state, and
 * each task compares its size before and after the change to decide whether the app-wide broadcast
 * registration must change.
 */
package unnamed;

import android.content.IntentFilter;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.utils.NetworkUtils.NetworkChangedNotIgnoreSameReceiver;

public final class NetworkReceiverTask implements Runnable {
    public final int mode;
    public final NetworkChangedNotIgnoreSameReceiver receiver;
    public final OnNetworkStatusChangedListener listener;

    public NetworkReceiverTask(NetworkChangedNotIgnoreSameReceiver receiver, OnNetworkStatusChangedListener activityCallback, int mode) {
        this.mode = mode;
        this.receiver = receiver;
        this.listener = activityCallback;
    }

    // mode 0 adds the listener, any other mode removes it; the system receiver
    // is registered for the first listener and unregistered after the last one
    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                NetworkChangedNotIgnoreSameReceiver receiver = this.receiver;
                int size = receiver.listeners.size();
                receiver.listeners.add(this.listener);
                // Registers only on the step from 0 to 1 listeners; an add that leaves the size at
                // 0 or lifts it from 1 to 2 changes nothing.
                if (size == 0 && receiver.listeners.size() == 1) {
                    NetworkStatusUtil.prepare();
                    IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                    TopGoApplication.instance.registerReceiver(receiver, intentFilter);
                    return;
                }
                return;
            }
            default: {
                NetworkChangedNotIgnoreSameReceiver receiver = this.receiver;
                int size = receiver.listeners.size();
                receiver.listeners.remove(this.listener);
                // Removing a listener that is absent leaves the size at 1, so the receiver stays
                // registered.
                if (size == 1 && receiver.listeners.size() == 0) {
                    TopGoApplication.instance.unregisterReceiver(receiver);
                    return;
                }
                return;
            }
        }
    }
}
