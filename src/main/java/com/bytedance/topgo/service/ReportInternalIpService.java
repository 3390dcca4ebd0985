package com.bytedance.topgo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The internal-IP report, started by MainActivity; its content is not written yet. */
public class ReportInternalIpService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
