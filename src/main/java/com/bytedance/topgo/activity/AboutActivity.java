package com.bytedance.topgo.activity;

import com.bytedance.topgo.base.PlaceholderActivity;
import com.bytedance.topgo.bean.AboutItemBean;

import unnamed.ToastUtils;

public class AboutActivity extends PlaceholderActivity {
    /** A tapped item shows its text. */
    public static void onAboutItemClicked(AboutActivity activity, AboutItemBean item) {
        ToastUtils.showToast(0, item.getContent());
    }
}
