/*
 * Maps the active network to a NetworkType and keeps two process-wide CONNECTIVITY_CHANGE
 * receivers, each with its own listener set. Register and unregister calls are not applied at
 * once: each posts a NetworkChangedReceiverTask or NetworkReceiverTask through ThreadUtils with
 * kind 0 or 1. Each matching broadcast posts a DispatchRunnable that runs 1000 ms later to reach
 * the listeners. getNetworkType reads the deprecated NetworkInfo API and needs
 * ACCESS_NETWORK_STATE.
 */
package com.bytedance.topgo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresPermission;

import java.util.HashSet;

import unnamed.OnNetworkStatusChangedListener;
import unnamed.DispatchRunnable;
import unnamed.NetworkChangedReceiverTask;
import unnamed.NetworkReceiverTask;
import unnamed.ThreadUtils;

/**
 * Network type, and a CONNECTIVITY_CHANGE receiver that tells its listeners 1 s after a change of
 * network type.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * One receiver for the whole process; every listener of type changes shares it and its
     * listener set.
     */
    private static final NetworkChangedReceiver RECEIVER = new NetworkChangedReceiver();

    /** Tells listener of every change of network type, until it is unregistered. */
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public static void registerNetworkStatusChangedListener(OnNetworkStatusChangedListener listener) {
        RECEIVER.registerListener(listener);
    }

    public static void unregisterNetworkStatusChangedListener(OnNetworkStatusChangedListener listener) {
        RECEIVER.unregisterListener(listener);
    }

    /**
     * A second receiver, separate from RECEIVER, so listeners of every change and listeners of
     * type changes keep apart sets.
     */
    private static final NetworkChangedNotIgnoreSameReceiver EVERY_CHANGE_RECEIVER = new NetworkChangedNotIgnoreSameReceiver();

    /**
     * Tells listener of every connectivity change, also from one network to another of the same
     * type, until it is unregistered.
     */
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public static void registerNetworkChangedListener(OnNetworkStatusChangedListener listener) {
        EVERY_CHANGE_RECEIVER.registerListener(listener);
    }

    public static void unregisterNetworkChangedListener(OnNetworkStatusChangedListener listener) {
        EVERY_CHANGE_RECEIVER.unregisterListener(listener);
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager gives null, which getNetworkType turns into NETWORK_NO.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    @SuppressWarnings("deprecation")
    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        // The checks run in order: no network or not connected first, then ethernet, Wi-Fi, and
        // any other non-mobile type as NETWORK_UNKNOWN; only mobile networks reach the subtype
        // switch.
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NetworkType.NETWORK_ETHERNET;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NETWORK_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        // Mobile subtypes map to generations, e.g. NETWORK_TYPE_LTE gives NETWORK_4G and
        // NETWORK_TYPE_EDGE gives NETWORK_2G; IWLAN counts as 4G, and a subtype not listed,
        // including NETWORK_TYPE_UNKNOWN, gives NETWORK_UNKNOWN.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.NETWORK_5G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkType.NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.NETWORK_2G;
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    public static final class NetworkChangedReceiver extends BroadcastReceiver {
        public static final int INIT_FLAG;
        /**
         * Raw set of listeners; registerListener and unregisterListener do not touch it themselves
         * but post tasks that carry this receiver.
         */
        public final HashSet listeners = new HashSet();
        public NetworkType networkType;

        static {
            INIT_FLAG = 0;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Other actions are ignored. Each matching broadcast posts its own DispatchRunnable
            // (kind 9) for 1000 ms later and none is cancelled, so two broadcasts 200 ms apart
            // give two dispatches, at 1000 and 1200 ms.
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                ThreadUtils.postDelayed(new DispatchRunnable(this, 9), 1000L);
            }
        }

        @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
        public void registerListener(OnNetworkStatusChangedListener listener) {
            // A null listener is dropped silently; otherwise the set changes only when the posted
            // task (kind 0) runs, not during this call.
            if (listener == null) {
                return;
            }
            ThreadUtils.post(new NetworkChangedReceiverTask(this, listener, 0));
        }

        public void unregisterListener(OnNetworkStatusChangedListener listener) {
            if (listener == null) {
                return;
            }
            ThreadUtils.post(new NetworkChangedReceiverTask(this, listener, 1));
        }
    }

    /**
     * Tells its listeners of every connectivity change, 1 s after it, even when the network type
     * stays the same (DispatchRunnable kind 8).
     */
    public static final class NetworkChangedNotIgnoreSameReceiver extends BroadcastReceiver {
        public static final int INIT_FLAG;
        public final HashSet listeners = new HashSet();

        static {
            INIT_FLAG = 0;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                ThreadUtils.postDelayed(new DispatchRunnable(this, 8), 1000L);
            }
        }

        @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
        public void registerListener(OnNetworkStatusChangedListener listener) {
            if (listener == null) {
                return;
            }
            // Posts a NetworkReceiverTask carrying this receiver, not a
            // NetworkChangedReceiverTask; kind 0 here, 1 in unregisterListener.
            ThreadUtils.post(new NetworkReceiverTask(this, listener, 0));
        }

        public void unregisterListener(OnNetworkStatusChangedListener listener) {
            if (listener == null) {
                return;
            }
            ThreadUtils.post(new NetworkReceiverTask(this, listener, 1));
        }
    }

    /**
     * NETWORK_NO means no active or no connected network; NETWORK_UNKNOWN means connected but of a
     * type or mobile subtype getNetworkType does not map.
     */
    public enum NetworkType {
        NETWORK_ETHERNET,
        NETWORK_WIFI,
        NETWORK_5G,
        NETWORK_4G,
        NETWORK_3G,
        NETWORK_2G,
        NETWORK_UNKNOWN,
        NETWORK_NO;

    }
}
