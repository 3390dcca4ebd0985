package unnamed;

import com.bytedance.topgo.utils.NetworkUtils;

/** Listener of NetworkUtils' connectivity receivers. */
public interface OnNetworkStatusChangedListener {
    void onDisconnected();

    void onConnected(NetworkUtils.NetworkType type);
}
