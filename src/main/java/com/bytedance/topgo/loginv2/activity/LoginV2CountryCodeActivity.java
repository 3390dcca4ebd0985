package com.bytedance.topgo.loginv2.activity;

import com.bytedance.topgo.base.PlaceholderActivity;
import com.sanqihuyu.corplink.R;

public class LoginV2CountryCodeActivity extends PlaceholderActivity {
    public static int staticState;

    /** The country code list could not be loaded. */
    public void showErrorLayout() {
        setTitle(R.string.login_v2_country_code_error);
    }
}
