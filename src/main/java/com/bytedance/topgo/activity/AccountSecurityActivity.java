package com.bytedance.topgo.activity;

import android.os.Bundle;

import com.bytedance.topgo.base.BaseActivity;
import com.sanqihuyu.corplink.R;

/**
 * Account security (the drawer's first entry): a navigation host (nav_account_security) whose home,
 * AccountSecurityHomeFragment, lists the entries: the password change (AccountPasswordChangeFragment,
 * which returns home through action_pwdChangeFragment_to_accountHomeFragment) and the passkeys
 * (PasskeyListFragment, with its rename and register screens).
 */
public class AccountSecurityActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
    }
}
