package com.bytedance.topgo.loginv2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.topgo.bean.LoginV2Result;
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel;
import com.sanqihuyu.corplink.R;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.LoginV2MfaCallback;
import unnamed.MultiCallbackDispatcher;

/**
 * The second-factor step of sign-in: hosts the email, SMS, OTP, password and passkey screens in
 * login_v2_mfa_nav_host, starting with the first factor the server offers; the others are a tap
 * away (MultiCallbackDispatcher 20). A checked factor leads on (performVerifyResult).
 */
public class LoginV2MfaActivity extends LoginV2BaseActivity {
    /** The user handle of the account's passkeys (the server's passkey_uid), for the passkey factor. */
    public static final String EXTRA_PASSKEY_UID = "passkey_uid";
    /** The second factor shown: "email", "mobile", "otp", "password" or "passkey". */
    public String currentMfaType = "email";
    public LoginV2ViewModel viewModel;
    private ArrayList<String> authList;
    private LinearLayout typesLayout;
    private boolean firstTypeShown;

    /** Opens the second factor of account's sign-in with the server's next step (its factors and masked contacts). */
    public static void start(Activity from, String account, LoginV2Result.LoginV2NextBean next, int[] agreedKeys) {
        from.startActivity(new Intent(from, LoginV2MfaActivity.class)
                .putExtra(EXTRA_ACCOUNT, account)
                .putExtra("email", next.getEmail())
                .putExtra("mobile", next.getMobile())
                .putExtra(EXTRA_PASSKEY_UID, next.getPasskeyUid())
                .putStringArrayListExtra("auth_list", next.getAuthList())
                .putExtra(EXTRA_AGREED_KEYS, agreedKeys));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = loginViewModel();
        Intent intent = getIntent();
        if (viewModel.getMCurrentAccount() == null) {
            viewModel.setMCurrentAccount(intent.getStringExtra(EXTRA_ACCOUNT));
            viewModel.setMCurrentSecEmail(intent.getStringExtra("email"));
            viewModel.setMCurrentSecMobile(intent.getStringExtra("mobile"));
        }
        authList = intent.getStringArrayListExtra("auth_list");
        if (authList == null) {
            // The account screens' sign-in with an initial password names its factors "auth".
            authList = intent.getStringArrayListExtra("auth");
        }
        if (authList == null || authList.isEmpty()) {
            authList = new ArrayList<>(Collections.singletonList("email"));
        }
        currentMfaType = authList.get(0);
        setContentView(R.layout.activity_login_v2_mfa);
        typesLayout = findViewById(R.id.ll_mfa_types);
        for (String type : authList) {
            TextView typeView = new TextView(this);
            typeView.setText(typeName(type));
            typeView.setTag(type);
            typeView.setPadding(24, 24, 24, 24);
            typeView.setOnClickListener(v -> new MultiCallbackDispatcher(this, 20).onResult(type));
            typesLayout.addView(typeView);
        }
        viewModel.getUserInfoData().observe(this, userInfo -> new LoginV2MfaCallback(this, 0).invoke(userInfo));
        refreshMfaView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The navigation graph starts with email; another first factor replaces it once the host is up.
        if (!firstTypeShown) {
            firstTypeShown = true;
            if (!"email".equals(currentMfaType)) {
                new MultiCallbackDispatcher(this, 20).onResult(currentMfaType);
            }
        }
    }

    private int typeName(String type) {
        switch (type) {
            case "mobile":
                return R.string.login_mfa_type_mobile;
            case "otp":
                return R.string.login_mfa_type_otp;
            case "password":
                return R.string.login_mfa_type_password;
            case "passkey":
                return R.string.login_mfa_type_passkey;
            default:
                return R.string.login_mfa_type_email;
        }
    }

    /** The title names the factor shown; the others can be switched to. */
    public void refreshMfaView() {
        setTitle(getString(R.string.title_login_v2_mfa) + " (" + getString(typeName(currentMfaType)) + ")");
        for (int i = 0; i < typesLayout.getChildCount(); i++) {
            View child = typesLayout.getChildAt(i);
            child.setVisibility(currentMfaType.equals(child.getTag()) || authList.size() < 2 ? View.GONE : View.VISIBLE);
        }
    }

    /** A checked second factor: the server's next step (usually none: the sign-in ends). */
    public void performVerifyResult(String account, LoginV2Result result) {
        performLoginResult(TextUtils.isEmpty(account) ? viewModel.getMCurrentAccount() : account, result);
    }
}
