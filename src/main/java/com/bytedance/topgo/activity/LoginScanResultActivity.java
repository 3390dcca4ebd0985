package com.bytedance.topgo.activity;

import androidx.appcompat.app.AlertDialog;

import com.bytedance.topgo.base.PlaceholderActivity;

public class LoginScanResultActivity extends PlaceholderActivity {
    private AlertDialog dialog;

    /** Keeps the dialog the screen opened, so it is closed with the screen. */
    public static void onDialogCreated(LoginScanResultActivity activity, AlertDialog dialog) {
        activity.dialog = dialog;
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
