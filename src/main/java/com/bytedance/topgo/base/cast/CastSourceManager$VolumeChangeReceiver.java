package com.bytedance.topgo.base.cast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.CastSourceManager;
import unnamed.Logger;

/**
 * 系统音量调节广播接收器
 */
public final class CastSourceManager$VolumeChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        // A missing extra gives -1 and a null intent gives null, so neither matches the music
        // stream.
        Integer streamType = intent != null ? intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) : null;
        // 3 is the music stream
        if ("android.media.VOLUME_CHANGED_ACTION".equals(action) && streamType != null && streamType == 3) {
            Logger.info("CastSourceManager", "onReceive volume music change");
            // Only music-volume changes drop the pending source; other streams and other actions
            // leave it as is.
            CastSourceManager.pendingSource = null;
        }

    }
}
