package com.bytedance.topgo.activity;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.bytedance.topgo.base.BaseActivity;
import com.bytedance.topgo.viewmodel.LoginViewModelKt;
import com.sanqihuyu.corplink.R;

import kotlin.Unit;
import unnamed.ActivityViewModelFactory;
import unnamed.MultiCallbackDispatcher;
import unnamed.PreferenceStore;
import unnamed.ToastUtils;

/**
 * Sign-in on another device by the code the company's web page shows (the scanner hands on its
 * token): a dialog (kept through MultiCallbackDispatcher kind 16) asks whether to sign in there as
 * the signed-in user; the answer goes to the server, its outcome is shown and the screen closes.
 */
public class LoginScanResultActivity extends BaseActivity {
    private AlertDialog confirmDialog;

    public static void onDialogCreated(LoginScanResultActivity activity, AlertDialog dialog) {
        activity.confirmDialog = dialog;
    }

    /** The kind of token this screen answers: "web", the company's web page. */
    protected String scanType() {
        return "web";
    }

    /** What follows an answer the server took (nothing here). */
    protected void onAnswered(boolean confirmed) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String user = PreferenceStore.getInstance().getString("ur_full", "");
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getTitle())
                .setMessage(getString(R.string.login_scan_message, user))
                .setCancelable(false)
                .setPositiveButton(R.string.login_scan_confirm, (d, which) -> answer(true))
                .setNegativeButton(R.string.login_scan_refuse, (d, which) -> answer(false))
                .create();
        new MultiCallbackDispatcher(this, 16).onResult(dialog);
        dialog.show();
    }

    private void answer(boolean confirm) {
        showLoadingDialog();
        LoginViewModelKt viewModel = new ViewModelProvider(this, new ActivityViewModelFactory(this)).get(LoginViewModelKt.class);
        viewModel.confirmScanLogin(scanType(), getIntent().getStringExtra("token"), confirm, taken -> {
            hideLoadingDialog();
            if (taken) {
                ToastUtils.showToast(confirm ? R.string.login_scan_confirmed : R.string.login_scan_refused);
                onAnswered(confirm);
            }
            finish();
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void onDestroy() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        super.onDestroy();
    }
}
