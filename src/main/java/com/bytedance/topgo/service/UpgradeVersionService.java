package com.bytedance.topgo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

/** The update download, started by UpgradeWrapperActivity; its download is not written yet. */
public class UpgradeVersionService extends Service {
    /** Where downloaded update packages are kept. */
    public static File getDownloadDir(Context context) {
        return new File(context.getFilesDir(), "upgrade");
    }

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
