package com.bytedance.topgo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bytedance.topgo.base.UpgradeWrapperActivity;
import com.bytedance.topgo.bean.VpnSettingBean;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import unnamed.ToastUtils;
import unnamed.UpgradeFailEvent;

/** The update download, started by UpgradeWrapperActivity; its download is not written yet. */
public class UpgradeVersionService extends Service {
    /** The offered version, with the package's MD5. */
    public VpnSettingBean versionInfo;
    public final int notificationId = 1001;

    /** Where downloaded update packages are kept. */
    public static File getDownloadDir(Context context) {
        return new File(context.getFilesDir(), "upgrade");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            versionInfo = (VpnSettingBean) intent.getSerializableExtra(UpgradeWrapperActivity.EXTRA_VERSION_INFO);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Where the downloaded package is kept once its download ends. */
    public String downloadPath() {
        return new File(getDownloadDir(this), "upgrade.apk").getPath();
    }

    public void onDownloadFailed(String message) {
        ToastUtils.showToast(0, message);
        EventBus.getDefault().post(new UpgradeFailEvent());
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
