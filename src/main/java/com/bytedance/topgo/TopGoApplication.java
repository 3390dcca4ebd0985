/*
 * Sets up process-wide state when the app starts and tracks whether any activity is on screen.
 * onCreate publishes the application under several static Context fields, builds the shared Gson,
 * initialises MMKV storage, hands the context to LogFileManager, starts SafeModeActivity's watch
 * and composes the user-agent string. It then registers itself for activity lifecycle callbacks,
 * and those callbacks keep the count of started activities that isForeground reads.
 */
package com.bytedance.topgo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.bytedance.topgo.safemode.SafeModeActivity;
import com.bytedance.topgo.utils.IntegerDefault0Adapter;
import com.bytedance.topgo.utils.LongDefault0Adapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.mmkv.MMKV;

import java.io.File;

import unnamed.LogFileManager;

public class TopGoApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * These static fields are null until onCreate runs, so any code that reads them before the
     * application is created sees null.
     */
    public static TopGoApplication instance;
    public static TopGoApplication mInstance;
    public static Context application;
    public static Context appContext;
    public static Context context;
    public static Context f;
    public static String userAgent;
    public static File appDir;
    public static long lastSmsSendTime;
    public static long lastMobileCodeSendTime;
    public static long lastEmailCodeSendTime;
    public static long lastMobileCodeTime;
    public static long lastEmailCodeTime;

    /**
     * Built once in onCreate, so getGson returns null before that.
     */
    private static Gson gson;
    /**
     * Raised on each start and lowered on each stop, so it counts the activities between onStart
     * and onStop; the platform delivers these callbacks on the main thread.
     */
    private int startedActivities;

    public static TopGoApplication getInstance() {
        return instance;
    }

    public static Gson getGson() {
        return gson;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mInstance = this;
        application = this;
        appContext = this;
        context = this;
        f = this;
        // Each adapter is registered for both the boxed and the primitive class because Gson
        // matches registered adapters by exact type, so registering Integer.class alone would not
        // cover int fields.
        gson = new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                .registerTypeAdapter(long.class, new LongDefault0Adapter())
                .create();
        appDir = getFilesDir();
        MMKV.initialize(this);
        LogFileManager.context = this;
        SafeModeActivity.watchStart();
        String version;
        // If the package lookup fails, the version part stays empty, giving a result shaped like
        // "package/ (Android release; model)".
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "";
        }
        // The string is the package name, a slash and the version name, followed by the Android
        // release and the device model in parentheses.
        userAgent = getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        registerActivityLifecycleCallbacks(this);
    }

    public boolean isForeground() {
        // This is true while at least one activity is started. When one activity opens another,
        // the new one starts before the old one stops, so the count goes 1, 2, 1 and never touches
        // 0 in between.
        return startedActivities > 0;
    }

    public boolean isMainProcess() {
        // Application.getProcessName needs API 28. The package name is the default process name,
        // so a process declared under a name of its own returns false.
        return getPackageName().equals(Application.getProcessName());
    }

    @Override public void onActivityStarted(Activity activity) { startedActivities++; }
    @Override public void onActivityStopped(Activity activity) { startedActivities--; }
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
