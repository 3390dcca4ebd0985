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
import androidx.lifecycle.ViewModelProvider;

import com.bytedance.topgo.bean.LogoutReason;
import com.bytedance.topgo.bean.MfaPushInfoBean;
import com.bytedance.topgo.view.DialogUtils;
import com.bytedance.topgo.viewmodel.MfaPushViewModel;
import com.sanqihuyu.corplink.R;

import java.util.List;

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
    private Dialog mLogoutDialog;
    private Dialog mMfaPushDialog;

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
     * The server signed the user out: the pair is the logout reason's (scene, reason). The dialog's
     * confirm clears what sign-in stored and opens the sign-in screen; one dialog at a time.
     */
    public void showLogoutDialog(Pair<String, String> tenantData) {
        if (tenantData == null || (mLogoutDialog != null && mLogoutDialog.isShowing())) {
            return;
        }
        LogoutReason reason = new LogoutReason(tenantData.getFirst());
        reason.setReason(tenantData.getSecond());
        mLogoutDialog = DialogUtils.showTipDialog(this, tenantData.getSecond(), getString(R.string.login_logout_title),
                getString(R.string.login_logout_confirm), false, (dialog, which) -> BaseActivityCompanion.handleLogout(this, reason));
    }

    /**
     * The sign-in requests waiting for this user's approval (MFA push): the first one that has not
     * expired is shown with where it comes from; approve or refuse goes to the server
     * (MfaPushViewModel), which then hands out the next. One dialog at a time.
     */
    public void performMfaPushInfo(List<MfaPushInfoBean> list) {
        if (list == null || isFinishing() || (mMfaPushDialog != null && mMfaPushDialog.isShowing())) {
            return;
        }
        MfaPushInfoBean push = null;
        for (MfaPushInfoBean item : list) {
            if (item.getExpiredAt() * 1000L > System.currentTimeMillis()) {
                push = item;
                break;
            }
        }
        if (push == null) {
            return;
        }
        MfaPushViewModel viewModel = new ViewModelProvider(this).get(MfaPushViewModel.class);
        MfaPushInfoBean request = push;
        String message = (push.getContent() == null ? "" : push.getContent() + "\n")
                + getString(R.string.mfa_push_source, String.valueOf(push.getSourceIp()), String.valueOf(push.getSourceDeviceName()));
        String confirm = push.getConfirmBtnText() != null ? push.getConfirmBtnText() : getString(R.string.mfa_push_confirm);
        String cancel = push.getCancelName() != null ? push.getCancelName() : getString(R.string.mfa_push_cancel);
        mMfaPushDialog = DialogUtils.showDialog(this, message, View.TEXT_ALIGNMENT_CENTER, push.getTitle(), confirm, cancel,
                false, false, 0, 0, (dialog, which) -> viewModel.answerMfaPush(request, true),
                (dialog, which) -> viewModel.answerMfaPush(request, false));
    }

    /** Closes the shown MFA push request's dialog, if one is shown. */
    public void dismissMfaPushDialog() {
        if (mMfaPushDialog != null && mMfaPushDialog.isShowing()) {
            mMfaPushDialog.dismiss();
        }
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
