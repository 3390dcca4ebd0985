/*
 * savedConfigs reads the stored check list as JSON from the PreferenceStore MMKV. check runs each
 * enabled entry through passes and keeps the list's order in the result items, each with key,
 * level and pass flag. Each check reads system settings, build fields or the file system anew on
 * every call; nothing is cached.
 */
package com.bytedance.topgo.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.bytedance.topgo.bean.SecurityCheckResultBean;
import com.bytedance.topgo.bean.SecurityConfig;
import com.bytedance.topgo.TopGoApplication;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.PreferenceStore;

/**
 * The device security checks, by the tenant's keys: "root" (a su binary or a test-keys build),
 * "usb_debug" (USB debugging on), "developer_mode" (developer options on), "screen_lock" (no
 * secure lock screen), "emulator". A key this app does not know passes. Runs off the main thread.
 */
public final class SecurityChecker {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/vendor/bin/su"};

    private SecurityChecker() {
    }

    /** The enabled checks SecurityConfigViewModel kept ("security_configs"), highest level first. */
    public static List<SecurityConfig> savedConfigs() {
        String json = PreferenceStore.getInstance().mmkv.decodeString("security_configs", null);
        List<SecurityConfig> configs = json == null ? null
                : TopGoApplication.getGson().fromJson(json, new TypeToken<List<SecurityConfig>>() { }.getType());
        // A missing key or the JSON null gives an empty list; malformed JSON makes Gson throw
        // instead.
        return configs == null ? new ArrayList<>() : configs;
    }

    public static SecurityCheckResultBean check(Context context, List<SecurityConfig> configs) {
        SecurityCheckResultBean result = new SecurityCheckResultBean();
        for (SecurityConfig config : configs) {
            // Disabled entries add no item at all, rather than a passing one.
            if (config.enable) {
                result.items.add(new SecurityCheckResultBean.Item(config.key, config.level, passes(context, config.key)));
            }
        }
        return result;
    }

    private static boolean passes(Context context, String key) {
        // String.valueOf turns a null key into "null", which reaches default and passes instead of
        // throwing in the switch.
        switch (String.valueOf(key)) {
            case "root":
                return !isRooted();
            case "usb_debug":
                return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 0;
            case "developer_mode":
                return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 0;
            case "screen_lock": {
                KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                // No KeyguardManager counts as a fail; isDeviceSecure is true for a PIN, pattern
                // or password lock, not for swipe.
                return keyguard != null && keyguard.isDeviceSecure();
            }
            case "emulator":
                // Any one of the four build hints counts as an emulator, e.g. a fingerprint
                // starting with generic or ranchu hardware.
                return !(Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
                        || Build.HARDWARE.contains("ranchu") || Build.MODEL.contains("Emulator"));
            default:
                return true;
        }
    }

    private static boolean isRooted() {
        // A test-keys build counts as rooted before any file is checked; after that the first su
        // path that exists ends the loop.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
