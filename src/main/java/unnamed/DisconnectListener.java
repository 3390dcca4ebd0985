package unnamed;

/** The result of WifiConnectHelper.doDisconnect and doDisconnectAndRemove. */
public interface DisconnectListener {
    void onDisconnected();

    void onDisconnectFailed();
}
