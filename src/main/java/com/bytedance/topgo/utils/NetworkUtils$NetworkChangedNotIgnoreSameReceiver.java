package com.bytedance.topgo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.RequiresPermission;

import java.util.HashSet;

import unnamed.ActivityCallback;
import unnamed.DispatchRunnable;
import unnamed.ThreadUtils;
import unnamed.NetworkReceiverTask;

public final class NetworkUtils$NetworkChangedNotIgnoreSameReceiver extends BroadcastReceiver {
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
    public void registerListener(ActivityCallback activityCallback) {
        if (activityCallback == null) {
            return;
        }
        ThreadUtils.post(new NetworkReceiverTask(this, activityCallback, 0));
    }

    public void unregisterListener(ActivityCallback activityCallback) {
        if (activityCallback == null) {
            return;
        }
        ThreadUtils.post(new NetworkReceiverTask(this, activityCallback, 1));
    }
}
