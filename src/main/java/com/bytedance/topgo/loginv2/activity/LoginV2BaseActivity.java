package com.bytedance.topgo.loginv2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProvider;

import com.bytedance.topgo.activity.LoginByWebActivity;
import com.bytedance.topgo.activity.MainActivity;
import com.bytedance.topgo.base.BaseActivity;
import com.bytedance.topgo.bean.LoginV2Result;
import com.bytedance.topgo.bean.UserInfo;
import com.bytedance.topgo.fragment.LoginErrorTipsFragment;
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel;
import com.bytedance.topgo.viewmodel.AgreementViewmodel;
import com.sanqihuyu.corplink.R;

import unnamed.ActivityViewModelFactory;
import unnamed.MultiCallbackListener;
import unnamed.PageNavigator;
import unnamed.PreferenceStore;
import unnamed.ResultCallback;

/**
 * Base of the sign-in screens: the shared sign-in view model, the next step of a sign-in result,
 * and the end of a sign-in (agreements signed, user saved, main screen).
 */
public class LoginV2BaseActivity extends BaseActivity {
    /** The ids of the agreements the user consented to, handed on to the next sign-in screen. */
    public static final String EXTRA_AGREED_KEYS = "agreed_keys";
    public static final String EXTRA_ACCOUNT = "account";

    public final String logTag = getClass().getSimpleName();

    /** A sign-in refused with code 3036 (no permission) ends in the error tips. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginV2ViewModel viewModel = loginViewModel();
        viewModel.getErrorTips().observe(this, error -> {
            if (error != null) {
                viewModel.getErrorTips().setValue(null);
                hideLoadingDialog();
                showLoginError(error.getErrorMessage(), error.getErrorCode());
            }
        });
    }

    /** This screen's sign-in view model (the one its fragments share). */
    public LoginV2ViewModel loginViewModel() {
        return new ViewModelProvider(this, new ActivityViewModelFactory(this)).get(LoginV2ViewModel.class);
    }

    /** The agreements to sign once the user is signed in; null for none. */
    protected int[] agreedKeys() {
        return getIntent().getIntArrayExtra(EXTRA_AGREED_KEYS);
    }

    /**
     * The next step of a sign-in result: none ends the sign-in (the user's info is fetched), "2FA"
     * opens the second factor, "RadiusChallenge" the challenge, "ForgetPassword" the reset of the
     * password, "ChangeInitPassword" the change of the initial one, "CompleteUserInfo" the choice of
     * the organisation unit, "OpenWebview" and "GoToLink" the link; another step shows its message.
     */
    public void performLoginResult(String account, LoginV2Result result) {
        if (result == null) {
            return;
        }
        LoginV2Result.LoginV2NextBean next = result.getNext();
        String action = next == null ? null : next.getAction();
        if (TextUtils.isEmpty(action)) {
            showLoadingDialog();
            loginViewModel().getUserInfo();
        } else if (LoginV2Result.ACTION_2FA.equals(action)) {
            next.excludeNotSupportAuth();
            LoginV2MfaActivity.start(this, account, next, agreedKeys());
        } else if (LoginV2Result.ACTION_RADIUS_CHALLENGE.equals(action)) {
            startActivity(new Intent(this, LoginV2RadiusChallengeActivity.class)
                    .putExtra(EXTRA_ACCOUNT, account).putExtra(EXTRA_AGREED_KEYS, agreedKeys()));
        } else if (LoginV2Result.ACTION_FORGET_PASSWORD.equals(action)) {
            LoginV2ResetPwdActivity.start(this, account, next, true, agreedKeys());
        } else if (LoginV2Result.ACTION_CHANGE_INIT_PASSWORD.equals(action)) {
            changeInitPassword(account, next);
        } else if (LoginV2Result.ACTION_COMPLETE_USER_INFO.equals(action)) {
            startActivity(new Intent(this, LoginChooseUnitActivity.class)
                    .putExtra(EXTRA_ACCOUNT, account).putExtra(EXTRA_AGREED_KEYS, agreedKeys()));
        } else if (LoginV2Result.ACTION_OPEN_WEBVIEW.equals(action) || LoginV2Result.ACTION_GOTO_LINK.equals(action)) {
            openLink(next.getLink());
        } else {
            showLoginError(getString(R.string.login_step_unsupported, action));
        }
    }

    /** The initial password is changed on the reset screen (LoginV2Activity hosts its own screens). */
    protected void changeInitPassword(String account, LoginV2Result.LoginV2NextBean next) {
        LoginV2ResetPwdActivity.start(this, account, next, false, agreedKeys());
    }

    /** A link the server leads on to: "/" ends the sign-in, "LoginPage" starts it again, another opens in LoginByWebActivity. */
    private void openLink(String link) {
        if (LoginV2Result.LINK_HOME.equals(link)) {
            showLoadingDialog();
            loginViewModel().getUserInfo();
        } else if (LoginV2Result.LINK_LOGIN_PAGE.equals(link)) {
            PageNavigator.navigate(this, 1, false);
        } else if (!TextUtils.isEmpty(link)) {
            startActivity(new Intent(this, LoginByWebActivity.class)
                    .putExtra(LoginByWebActivity.EXTRA_LINK, link).putExtra(EXTRA_AGREED_KEYS, agreedKeys()));
        }
    }

    /** The sign-in's end message over this screen (LoginErrorTipsFragment; back closes it). */
    public void showLoginError(String message) {
        showLoginError(message, 0);
    }

    /** The same with the server's code (3036: no permission). */
    public void showLoginError(String message, int code) {
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putInt("code", code);
        LoginErrorTipsFragment fragment = new LoginErrorTipsFragment();
        fragment.setArguments(args);
        // As the primary navigation fragment, the tips take the back press before the sign-in's steps.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                .setPrimaryNavigationFragment(fragment).addToBackStack(null).commit();
    }

    /**
     * The signed-in user: the agreements consented to are signed, then (signedCallback) the user is
     * saved and the main screen opens.
     */
    public void performUserInfo(UserInfo userInfo) {
        hideLoadingDialog();
        if (userInfo == null) {
            return;
        }
        ResultCallback signed = signedCallback(userInfo);
        int[] keys = agreedKeys();
        if (keys == null || keys.length == 0) {
            signed.handleResult(true);
        } else {
            new ViewModelProvider(this, new ActivityViewModelFactory(this)).get(AgreementViewmodel.class).signAgreement(keys, true, signed);
        }
    }

    /** What follows the agreements' signing: the user is saved and the main screen opens (MultiCallbackListener 10). */
    protected ResultCallback signedCallback(UserInfo userInfo) {
        return new MultiCallbackListener(10, this, userInfo);
    }

    /** Keeps the signed-in user the main screen shows (ur_full, ur_email, ur_id). */
    public static void saveSignedUser(UserInfo userInfo) {
        PreferenceStore store = PreferenceStore.getInstance();
        store.putString("ur_full", userInfo.fullName);
        store.putString("ur_email", userInfo.email);
        store.putString("ur_id", userInfo.userid);
    }

    /** The signed-in user is saved (SaveSignedUserTask): the main screen opens and sign-in closes. */
    public void finishSignIn() {
        openMainScreen(this);
        finish();
    }

    /** A finished sign-in opens the main screen (from_login) as a new task. */
    public static void openMainScreen(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("from_login", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
