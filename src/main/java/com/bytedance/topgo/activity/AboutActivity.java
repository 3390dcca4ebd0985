package com.bytedance.topgo.activity;

import com.bytedance.topgo.base.PlaceholderActivity;
import com.bytedance.topgo.base.UpgradeWrapperActivity;
import com.bytedance.topgo.bean.AboutItemBean;

import java.io.File;

import unnamed.InstallApkEvent;
import unnamed.Logger;
import unnamed.ToastUtils;
import unnamed.UpgradeProgressEvent;

public class AboutActivity extends PlaceholderActivity {
    /** A tapped item shows its text. */
    public static void onAboutItemClicked(AboutActivity activity, AboutItemBean item) {
        ToastUtils.showToast(0, item.getContent());
    }

    public static void onUpgradeProgress(AboutActivity activity, UpgradeProgressEvent event) {
        Logger.debug("AboutActivity", "upgrade progress " + event.getProgress());
    }

    /** The downloaded package goes to the system installer. */
    public static void onInstallApk(AboutActivity activity, InstallApkEvent event) {
        if (event.getApkFile() != null) {
            new UpgradeWrapperActivity.InstallUtil(activity, new File(event.getApkFile())).install();
        }
    }
}
