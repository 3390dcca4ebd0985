package com.bytedance.topgo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.bytedance.topgo.safemode.SafeModeActivity
import unnamed.PreferenceStore

/**
 * Where the app starts (the LAUNCHER): safe mode after two failed starts, activation when no server
 * is stored, sign-in when no user is signed in, the main screen otherwise. It shows nothing and closes at once.
 */
class SplashActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val store = PreferenceStore.getInstance()
        val next = when {
            SafeModeActivity.isNeeded() -> SafeModeActivity::class.java
            TextUtils.isEmpty(store.getGlobalString("activate_host")) -> ActivateActivity::class.java
            TextUtils.isEmpty(store.getString("ur_id", "")) -> LoginV2Activity::class.java
            else -> MainActivity::class.java
        }
        startActivity(Intent(this, next))
        finish()
    }
}
