package com.bytedance.topgo.loginv2.activity;

import android.os.Bundle;

import com.sanqihuyu.corplink.R;

/**
 * The second-factor step of sign-in: hosts the email, SMS, OTP, password and passkey screens in
 * login_v2_mfa_nav_host (email first).
 */
public class LoginV2MfaActivity extends LoginV2BaseActivity {
    /** The second factor shown: "email", "mobile", "otp", "password" or "passkey". */
    public String currentMfaType = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_v2_mfa);
        refreshMfaView();
    }

    public void refreshMfaView() {
        setTitle(getString(R.string.title_login_v2_mfa) + " (" + currentMfaType + ")");
    }
}
