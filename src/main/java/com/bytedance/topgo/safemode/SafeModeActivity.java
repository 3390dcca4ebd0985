package com.bytedance.topgo.safemode;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.bytedance.topgo.base.UpgradeWrapperActivity;

/** The screen the app falls back to when its normal start fails; it offers the upgrade. */
public class SafeModeActivity extends UpgradeWrapperActivity {
    public static final String TAG = "SafeModeActivity";
    public static int staticState;
    public final String tag = TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText(getTitle());
        setContentView(title);
    }
}
