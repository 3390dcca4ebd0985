package com.bytedance.topgo.xiaomi;

import com.bytedance.topgo.activity.common.CommonWebviewActivity;

/** The web page screen of a partner's sign-in; a failed page load ends the sign-in. */
public class MiWebViewActivity extends CommonWebviewActivity {
    public static int staticState;
}
