package com.bytedance.topgo.loginv2.activity;

import android.content.Context;
import android.content.Intent;

import com.bytedance.topgo.activity.MainActivity;
import com.bytedance.topgo.base.BaseActivity;
import com.bytedance.topgo.bean.UserInfo;

import unnamed.PreferenceStore;

/** Base of the sign-in screens. */
public class LoginV2BaseActivity extends BaseActivity {
    public final String logTag = getClass().getSimpleName();

    /** Keeps the signed-in user the main screen shows (ur_full, ur_email, ur_id). */
    public static void saveSignedUser(UserInfo userInfo) {
        PreferenceStore store = PreferenceStore.getInstance();
        store.putString("ur_full", userInfo.fullName);
        store.putString("ur_email", userInfo.email);
        store.putString("ur_id", userInfo.userid);
    }

    /** A finished sign-in opens the main screen (from_login) as a new task. */
    public static void openMainScreen(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("from_login", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
