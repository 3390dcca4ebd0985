package com.bytedance.topgo.activity;

import android.os.Bundle;

import com.bytedance.topgo.base.BaseActivity;
import com.sanqihuyu.corplink.R;

/**
 * Account security: a navigation host (nav_account_security) whose home is
 * fragment.AccountSecurityHomeFragment, with the password change.
 */
public class AccountSecurityActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
    }
}
