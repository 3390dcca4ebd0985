package com.bytedance.topgo.activity;

import com.bytedance.topgo.base.PlaceholderActivity;
import com.bytedance.topgo.bean.SecurityCheckResultBean;

public class SecurityCheckActivity extends PlaceholderActivity {
    /** The last check result shown. */
    public SecurityCheckResultBean result;

    public static void onSecurityCheckResult(SecurityCheckActivity activity, SecurityCheckResultBean result) {
        activity.result = result;
    }
}
