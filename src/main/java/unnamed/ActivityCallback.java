package unnamed;

import com.bytedance.topgo.utils.NetworkUtils;

/** Listener of NetworkUtils' connectivity receivers. */
public interface ActivityCallback {
    void onDisconnected();

    void onConnected(NetworkUtils.NetworkType type);
}
