package com.bytedance.topgo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.RequiresPermission;

import java.util.HashSet;

import unnamed.Handler2;
import unnamed.NetworkChangedReceiverTask;
import unnamed.ActivityCallback;
import unnamed.DispatchRunnable;

public final class NetworkUtils$NetworkChangedReceiver extends BroadcastReceiver {
    public static final int INIT_FLAG;
    public final HashSet listeners = new HashSet();
    public NetworkUtils$NetworkType networkType;

    static {
        INIT_FLAG = 0;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            Handler2.postDelayed(new DispatchRunnable(this, 9), 1000L);
        }
    }

    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public void registerListener(ActivityCallback activityCallback) {
        if (activityCallback == null) {
            return;
        }
        Handler2.post(new NetworkChangedReceiverTask(this, activityCallback, 0));
    }

    public void unregisterListener(ActivityCallback activityCallback) {
        if (activityCallback == null) {
            return;
        }
        Handler2.post(new NetworkChangedReceiverTask(this, activityCallback, 1));
    }
}
