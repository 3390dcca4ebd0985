package com.bytedance.topgo.activity;

import androidx.appcompat.app.AlertDialog;

import com.bytedance.topgo.base.PlaceholderActivity;

public class LoginScanResultActivity extends PlaceholderActivity {
    public static void onDialogCreated(LoginScanResultActivity activity, AlertDialog dialog) {
        activity.keepDialog(dialog);
    }
}
