/*
 * Decides at start whether to show a recovery screen, and runs that screen. watchStart wraps the
 * default uncaught-exception handler so that main-thread crashes in the first 10 s raise a count
 * in the "safe_mode" MMKV store, and isNeeded reads that count. The activity loads the server
 * settings through HomeViewModel and sends logs through FeedbackViewModel. It follows the update
 * download through EventBus events, registering in onCreate and unregistering in onDestroy.
 */
package com.bytedance.topgo.safemode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.bytedance.topgo.activity.SplashActivity;
import com.bytedance.topgo.base.UpgradeWrapperActivity;
import com.bytedance.topgo.bean.VpnSettingBean;
import com.bytedance.topgo.viewmodel.FeedbackViewModel;
import com.bytedance.topgo.viewmodel.HomeViewModel;
import com.sanqihuyu.corplink.R;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.InstallApkEvent;
import unnamed.OnRefreshSettingAndOtpTimeRef;
import unnamed.RunnableDispatcher;
import unnamed.UpgradeFailEvent;
import unnamed.UpgradeProgressEvent;
import unnamed.ViewActionHandler;

/**
 * The screen the app opens instead of its normal start after the start failed twice in a row (the
 * app ended on an error in its first seconds): the server's update offer with its download, the
 * logs sent to the server, and a normal start again.
 */
public class SafeModeActivity extends UpgradeWrapperActivity {
    public static int staticState;
    /** Crashes of the main thread within this time after the process start count as failed starts. */
    private static final long START_WINDOW_MS = 10_000L;
    private static final String KEY_START_CRASHES = "start_crashes";

    public final String TAG = "SafeModeActivity";
    public final String tag = TAG;
    public HomeViewModel homeViewModel;
    private FeedbackViewModel feedbackViewModel;
    private VpnSettingBean settingInfo;

    /**
     * Each call opens the same named MMKV instance, so watchStart's handler, isNeeded and the
     * restart button all read and write one shared count.
     */
    private static MMKV store() {
        return MMKV.mmkvWithID("safe_mode");
    }

    /**
     * Counts the process's main-thread crashes in its first seconds as failed starts; a process
     * that runs past them clears the count.
     */
    public static void watchStart() {
        long start = SystemClock.uptimeMillis();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is still called after the count is written, so the usual crash
        // handling and process end go on. Example: a crash at 3 s makes the count 1, a crash 2 s
        // into the next start makes it 2, and isNeeded then returns true.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            if (thread == Looper.getMainLooper().getThread() && SystemClock.uptimeMillis() - start < START_WINDOW_MS) {
                store().encode(KEY_START_CRASHES, store().decodeInt(KEY_START_CRASHES, 0) + 1);
            }
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
        // Runs only if the main looper still runs 10 s after watchStart; a process that lives that
        // long sets the count back to 0, so only back-to-back failed starts reach 2.
        new Handler(Looper.getMainLooper()).postDelayed(() -> store().encode(KEY_START_CRASHES, 0), START_WINDOW_MS);
    }

    /** Whether the last two starts failed. */
    public static boolean isNeeded() {
        return store().decodeInt(KEY_START_CRASHES, 0) >= 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_mode);
        EventBus.getDefault().register(this);
        homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        feedbackViewModel = new ViewModelProvider(this).get(FeedbackViewModel.class);
        OnRefreshSettingAndOtpTimeRef onRefresh = new OnRefreshSettingAndOtpTimeRef(this);
        homeViewModel.getSettingAndOtpTime().observe(this, onRefresh::invoke);
        homeViewModel.getSettingInfo().observe(this, this::showSettingInfo);
        ViewActionHandler onFeedback = new ViewActionHandler(this, 13);
        feedbackViewModel.getFeedbackResponse().observe(this, onFeedback::invoke);
        // Taps do nothing until showSettingInfo has stored a setting.
        findViewById(R.id.btn_safe_mode_upgrade).setOnClickListener(v -> {
            if (settingInfo != null) {
                installApk(settingInfo);
            }
        });
        findViewById(R.id.btn_safe_mode_send_log).setOnClickListener(v -> {
            // Shows the loading dialog, then asks FeedbackViewModel to send the feedback text; the
            // response arrives through the observer registered above.
            showLoadingDialog();
            feedbackViewModel.sendFeedback(getString(R.string.safe_mode_feedback), true);
        });
        findViewById(R.id.btn_safe_mode_restart).setOnClickListener(v -> {
            // The count is cleared before SplashActivity starts, so the next isNeeded call returns
            // false and the normal start is tried again; finish() takes this screen off the back
            // stack.
            store().encode(KEY_START_CRASHES, 0);
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        });
        homeViewModel.refreshSettingAndOTPTime();
    }

    private void showSettingInfo(VpnSettingBean bean) {
        // Stored even when null, which keeps the upgrade button inert. A null bean or one without
        // an update shows about_up_to_date and hides the button; getVersionStr is read only when
        // an update exists.
        settingInfo = bean;
        boolean update = bean != null && bean.isUpdate();
        ((TextView) findViewById(R.id.tv_safe_mode_update)).setText(update
                ? getString(R.string.about_update_available, bean.getVersionStr()) : getString(R.string.about_up_to_date));
        findViewById(R.id.btn_safe_mode_upgrade).setVisibility(update ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpgradeProgress(UpgradeProgressEvent event) {
        performUploadProgress(event.getProgress());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstallApk(InstallApkEvent event) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        openAPKFile(this, event.getApkFile());
    }

    /** A failed download (RunnableDispatcher kind 12). */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUpgradeFail(UpgradeFailEvent event) {
        // POSTING runs on whichever thread posted the event, so the handler posts a
        // RunnableDispatcher to the main looper before anything reaches the screen.
        new Handler(Looper.getMainLooper()).post(new RunnableDispatcher(12, this, event.getMessage()));
    }

    @Override
    protected void onDestroy() {
        // Matches the register in onCreate; without it EventBus would keep this activity and keep
        // calling its handlers after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
