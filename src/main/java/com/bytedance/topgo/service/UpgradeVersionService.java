package com.bytedance.topgo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bytedance.topgo.base.UpgradeWrapperActivity;
import com.bytedance.topgo.bean.VpnSettingBean;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import unnamed.ApiClient;
import unnamed.Logger;
import unnamed.RunnableDispatcher;
import unnamed.UpgradeDownloadHandler;
import unnamed.UpgradeFailEvent;
import unnamed.UpgradeProgressEvent;

/**
 * The update download, started by UpgradeWrapperActivity with the offered version: the package at
 * its URL is fetched on a worker thread with the progress posted (UpgradeProgressEvent); its end
 * goes to the main thread, where RunnableDispatcher checks the MD5 (kind 16) or reports the
 * failure (kind 17).
 */
public class UpgradeVersionService extends Service {
    /** The offered version, with the package's MD5. */
    public VpnSettingBean versionInfo;
    public final int notificationId = 1001;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Thread download;

    /** Where downloaded update packages are kept. */
    public static File getDownloadDir(Context context) {
        return new File(context.getFilesDir(), "upgrade");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnSettingBean offered = intent == null ? null
                : (VpnSettingBean) intent.getSerializableExtra(UpgradeWrapperActivity.EXTRA_VERSION_INFO);
        if (download != null && download.isAlive()) {
            return START_NOT_STICKY;
        }
        if (offered == null || offered.getUrl() == null || offered.getUrl().isEmpty()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        versionInfo = offered;
        UpgradeDownloadHandler handler = new UpgradeDownloadHandler(this);
        String url = offered.getUrl();
        download = new Thread(() -> download(handler, url), "upgrade-download");
        download.start();
        return START_NOT_STICKY;
    }

    /** Fetches url into a part file next to downloadPath(); its path, or the error, goes to the main thread. */
    private void download(UpgradeDownloadHandler handler, String url) {
        File dir = getDownloadDir(this);
        File part = new File(dir, "upgrade.apk.part");
        try (Response response = ApiClient.instance.client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new java.io.IOException("HTTP " + response.code());
            }
            dir.mkdirs();
            long total = body.contentLength();
            long done = 0;
            int lastProgress = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        EventBus.getDefault().post(new UpgradeProgressEvent(progress));
                    }
                }
            }
            mainHandler.post(new RunnableDispatcher(16, handler, part.getPath()));
            mainHandler.post(this::stopSelf);
        } catch (Exception e) {
            Logger.error("UpgradeVersionService", "download failed", e);
            part.delete();
            mainHandler.post(new RunnableDispatcher(17, handler, ": " + e.getMessage()));
        }
    }

    /** Where the downloaded package is kept once its download ends. */
    public String downloadPath() {
        return new File(getDownloadDir(this), "upgrade.apk").getPath();
    }

    /** Tells the screens (UpgradeFailEvent, with what they show the user) and ends the service. */
    public void onDownloadFailed(String message) {
        EventBus.getDefault().post(new UpgradeFailEvent(message));
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
