package com.bytedance.topgo.base.cast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.byted.cast.common.api.CastSourceSdk;
import com.byted.cast.common.source.IPlayerListener;
import com.byted.cast.common.source.ServiceInfo;
import com.bytedance.topgo.bean.CastConfigBean;
import com.bytedance.topgo.utils.NetworkUtils;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.Callback;
import unnamed.CastParseCallback;
import unnamed.Logger;
import unnamed.MultiCallbackDispatcher;
import unnamed.ResultRunnable;

/**
 * Casting this device's screen to a meeting room's display through the cast SDK: the SDK is set up
 * with the tenant's cast keys, a room screen's PIN is parsed into its ServiceInfo, and casting
 * starts and stops. While casting, VolumeChangeReceiver is registered.
 */
public final class CastSourceManager {
    /** Parse failures found before the SDK answers (ResultRunnable): PIN not six digits, no network, the SDK refused the request, SDK not set up. */
    public static final int PIN_INVALID = 40001;
    public static final int NO_NETWORK = 40002;
    public static final int PARSE_NOT_STARTED = 40003;
    public static final int NOT_INITIALIZED = 40006;

    /** Whether a PIN is being parsed; MultiCallbackDispatcher.onParseResult clears it. */
    public static boolean isParsing;
    /** The last parse's room screen; null after a failed one. */
    public static ServiceInfo serviceInfo;
    /** The last parse's result code (CastSourceSdk.PARSE_*, or one of the failures above). */
    public static int resultCode;
    /** Told (with true) that the parsed PIN's screen is in use: casting to it needs confirming. */
    public static Callback pinCallback;
    /** A screen waiting for the user's confirmation; a music-volume change drops it. */
    public static ServiceInfo pendingSource;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static VolumeChangeReceiver volumeReceiver;

    private CastSourceManager() {
    }

    /** Keys missing from the config leave the SDK as it was. */
    public static void init(CastConfigBean config) {
        if (config == null || TextUtils.isEmpty(config.getAccessId()) || TextUtils.isEmpty(config.getAccessKey())) {
            return;
        }
        CastSourceSdk.init(config.getAccessId(), config.getAccessKey(), AppUtils.getBaseUrl(), ApiClient.instance.client);
    }

    /**
     * Parses a room screen's PIN. The result reaches callback on the main thread: the screen, or
     * null for a failure (its code in resultCode); a screen in use goes to pinCallback instead.
     * While a parse runs, another is ignored.
     */
    public static void parsePinToServiceInfo(Context context, String pin, CastParseCallback callback) {
        if (isParsing) {
            Logger.info("CastSourceManager", "parsePinToServiceInfo ignored: a parse is running");
            return;
        }
        MultiCallbackDispatcher listener = new MultiCallbackDispatcher(callback, 0);
        int failure = -1;
        if (!CastSourceSdk.isInitialized()) {
            failure = 0;
        } else if (NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.NETWORK_NO) {
            failure = 1;
        } else if (pin == null || !pin.matches("\\d{6}")) {
            failure = 2;
        }
        if (failure >= 0) {
            MAIN.post(new ResultRunnable(listener, failure));
            return;
        }
        isParsing = true;
        try {
            CastSourceSdk.parsePinToServiceInfo(pin, listener);
        } catch (RuntimeException e) {
            Logger.error("CastSourceManager", "parsePinToServiceInfo failed", e);
            MAIN.post(new ResultRunnable(listener, 3));
        }
    }

    /** Casts to the screen; listener hears the start (and later the stop). */
    public static void startCast(Context context, ServiceInfo serviceInfo, IPlayerListener listener) {
        if (volumeReceiver == null) {
            volumeReceiver = new VolumeChangeReceiver();
            ContextCompat.registerReceiver(context.getApplicationContext(), volumeReceiver,
                    new IntentFilter("android.media.VOLUME_CHANGED_ACTION"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        CastSourceSdk.startCast(serviceInfo, listener);
    }

    public static void stopCast(Context context) {
        if (volumeReceiver != null) {
            context.getApplicationContext().unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
        }
        CastSourceSdk.stopCast();
    }

    /**
     * 系统音量调节广播接收器
     */
    public static final class VolumeChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            // A missing extra gives -1 and a null intent gives null, so neither matches the music
            // stream.
            Integer streamType = intent != null ? intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) : null;
            if ("android.media.VOLUME_CHANGED_ACTION".equals(action) && streamType != null && streamType == AudioManager.STREAM_MUSIC) {
                Logger.info("CastSourceManager", "onReceive volume music change");
                // Only music-volume changes drop the pending source; other streams and other actions
                // leave it as is.
                CastSourceManager.pendingSource = null;
            }

        }
    }
}
