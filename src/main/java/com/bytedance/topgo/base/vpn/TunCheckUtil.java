package com.bytedance.topgo.base.vpn;

import unnamed.Logger;

/**
 * Keeps when the tunnel last came up, for the checks that ask how long it has been up.
 */
public class TunCheckUtil {
    private static final String logTag = "TunCheckUtil";
    private static final TunCheckUtil instance = new TunCheckUtil();

    private volatile long connectedAt;

    public static TunCheckUtil getInstance() {
        return instance;
    }

    public void onVpnConnected() {
        connectedAt = System.currentTimeMillis();
        Logger.info(logTag, " (wg0) [+] tunnel up at " + connectedAt);
    }
}
