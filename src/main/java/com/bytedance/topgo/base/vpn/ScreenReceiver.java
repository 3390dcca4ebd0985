/*
 * Registers a receiver for screen-on and screen-off broadcasts on the VPN service, guarded by a
 * static flag so registration happens once per process. On screen-on it starts two background
 * threads. One asks the Wireguard layer to redo its handshake and reset its last-received
 * timestamp; the other reports stats from "vstats.xml". Screen-off is listened for but takes no
 * action.
 */
package com.bytedance.topgo.base.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import unnamed.Logger;
import unnamed.TunnelFiles;

import wireguard.Wireguard;

public class ScreenReceiver extends BroadcastReceiver {
    private static String logTag = "ScreenReceiver";

    /**
     * Set to true before registerReceiver runs and never reset in this class, so every later call
     * returns null.
     */
    public static boolean isRegister = false;

    public static BroadcastReceiver register(WgaVpnService vpnService) {
        Logger.info(logTag, "register ");
        try {
            // The outer check skips the lock once registered; the inner check under the class lock
            // stops two racing callers from both registering.
            if (!isRegister) {
                synchronized (ScreenReceiver.class) {
                    if (!isRegister) {
                        isRegister = true;
                        BroadcastReceiver screenReceiver = new ScreenReceiver();
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(Intent.ACTION_SCREEN_OFF);
                        filter.addAction(Intent.ACTION_SCREEN_ON);
                        // The receiver is registered on the service's context, so the caller needs
                        // the returned instance to unregister it from that same service.
                        vpnService.registerReceiver(screenReceiver, filter);
                        return screenReceiver;
                    }
                }
            }
        } catch (Exception e) {
        }

        // Reached when already registered or when registration threw; the exception is swallowed,
        // so callers only see null.
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info(logTag, "onReceive action = " + action);
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            // onReceive runs on the main thread, so the handshake and the stats report go to their
            // own threads instead of blocking it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Wireguard.reHandshake();
                    Wireguard.resetVpnLastRxTimestamp();

                }
            }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    TunnelFiles.reportStats("vstats.xml");
                }
            }).start();

        }
    }
}
