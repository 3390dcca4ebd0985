package com.bytedance.topgo.activity;

import androidx.appcompat.app.AlertDialog;

import com.bytedance.topgo.base.PlaceholderActivity;

public class ActivateActivity extends PlaceholderActivity {
    public static void onDialogCreated(ActivateActivity activity, AlertDialog dialog) {
        activity.keepDialog(dialog);
    }
}
