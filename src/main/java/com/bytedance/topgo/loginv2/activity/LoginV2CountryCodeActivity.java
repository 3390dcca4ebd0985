package com.bytedance.topgo.loginv2.activity;

import com.bytedance.topgo.base.PlaceholderActivity;

public class LoginV2CountryCodeActivity extends PlaceholderActivity {
}
