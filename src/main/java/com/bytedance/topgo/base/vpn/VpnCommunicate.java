/*
 * Binds a client context to WgaVpnService and exposes the resulting VpnManager binder interface.
 * When the service connects, the callback passed at construction or to the latest
 * bindVpnService(callback) receives the manager. Only the current VpnConnection instance is
 * honored. onServiceDisconnected clears it, so the next bind creates a fresh connection.
 */
package com.bytedance.topgo.base.vpn;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import unnamed.Logger;

public class VpnCommunicate {
    private static String logTag = "VpnCommunicate";
    private OnConnectedCallback mOnConnectedCallback;
    private boolean mBound = false;

    private VpnManager vpnManager;
    private VpnConnection vpnConnection;
    private Context ctx;

    public VpnCommunicate(Context ctx, OnConnectedCallback callback){
        this.ctx = ctx;
        mOnConnectedCallback = callback;
    }

    public void bindVpnService() {
        Intent intent = new Intent(ctx, WgaVpnService.class);
        // Reuses the existing connection unless a disconnect cleared it.
        if (vpnConnection == null) {
            vpnConnection = new VpnConnection();
        }
        // BIND_AUTO_CREATE starts the service if needed; the returned flag is only logged.
        boolean ret = ctx.bindService(intent, vpnConnection, Context.BIND_AUTO_CREATE);
        Logger.info(logTag, " (wg0) [+] bindVpnService ret = " + ret + " vpnConnection = " + vpnConnection);
    }

    public void bindVpnService(OnConnectedCallback callback){
        mOnConnectedCallback = callback;
        bindVpnService();
    }

    /**
     * Unbinding leaves vpnConnection, vpnManager and mBound as they are.
     */
    public void unbindVpnService() {
        if (vpnConnection != null) {
            Logger.info(logTag, " (wg0) [+] unbindVpnService");
            ctx.unbindService(vpnConnection);
        }
    }

    public boolean isBound() {
        return mBound;
    }

    public VpnManager getVpnManager() {
        return vpnManager;
    }

    public interface OnConnectedCallback {
        //Called when the service connection binding is successful
        void callback(VpnManager vpnManager);
    }

    public class VpnConnection implements ServiceConnection {
        private VpnConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.info(logTag, " (wg0) [+] onServiceConnected execute... " + this);
            // Ignores callbacks from a connection object that has since been replaced.
            if (vpnConnection != this) {
                return;
            }
            // asInterface turns the raw binder into a usable VpnManager, a proxy when the service
            // runs in another process.
            vpnManager = VpnManager.Stub.asInterface(service);
            mBound = true;
            try {
                // mBound is already true here, and callback failures are logged, not rethrown.
                mOnConnectedCallback.callback(vpnManager);
            } catch (Exception e) {
                Logger.error(logTag, " (wg0) [-] mOnConnectedCallback.callback(vpnManager); failed", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Logger.info(logTag, " (wg0) [+] onServiceDisconnected execute..." + this);
            mBound = false;
            // Clearing the connection makes the next bindVpnService create a new one; vpnManager
            // keeps its old value.
            vpnConnection = null;
        }
    }
}
