package com.bytedance.topgo.loginv2.activity;

import com.bytedance.topgo.base.BaseActivity;

/** Base of the sign-in screens. */
public class LoginV2BaseActivity extends BaseActivity {
}
