package com.bytedance.topgo.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.topgo.view.DialogUtils;

import kotlin.Pair;
import unnamed.BaseActivityCompanion;
import unnamed.BaseViewModel;

/**
 * Base of the app's screens: the view model hook, window and toolbar setup, toasts, alerts and a
 * loading dialog.
 */
public class BaseActivity extends AppCompatActivity {
    public static final BaseActivityCompanion Companion = new BaseActivityCompanion();

    private Dialog mLoadingDialog;

    /**
     * Screens that keep observers on a view model register them here; it runs at the end of
     * onCreate. The default has no view model.
     */
    public BaseViewModel initViewModel() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel();
    }

    public Context getContext() {
        return this;
    }

    /**
     * fullScreen hides the status bar, lightStatusBar draws dark status-bar icons,
     * transparentStatusBar lays the content under a clear status bar, keepScreenOn keeps the
     * screen on.
     */
    public void initWindow(boolean fullScreen, boolean lightStatusBar, boolean transparentStatusBar, boolean keepScreenOn) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (transparentStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            getWindow().setStatusBarColor(0);
        }
        decor.setSystemUiVisibility(flags);
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Sets the screen title; showBack shows the up arrow when the screen has an action bar.
     */
    public void setToolbar(String title, boolean showBack) {
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showAlert(String message) {
        DialogUtils.show(this, message, null, null);
    }

    /**
     * The pair is (title, message).
     */
    public void showLogoutDialog(Pair<String, String> tenantData) {
        if (tenantData == null) {
            return;
        }
        DialogUtils.show(this, tenantData.getSecond(), tenantData.getFirst(), null);
    }

    public void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this);
            mLoadingDialog.setContentView(new ProgressBar(this));
            mLoadingDialog.setCancelable(false);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        hideLoadingDialog();
        super.onDestroy();
    }
}
