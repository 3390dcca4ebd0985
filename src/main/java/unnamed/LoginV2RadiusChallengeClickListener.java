/*
 * Click handler for the RADIUS challenge screen: index 0 goes back, and any other index submits
 * the typed challenge response for the activity's account through the view model, after checking
 * that both are non-empty.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.topgo.loginv2.activity.LoginV2RadiusChallengeActivity;
import com.bytedance.topgo.viewmodel.LoginViewModelKt;
import com.sanqihuyu.corplink.R;

public final class LoginV2RadiusChallengeClickListener implements View.OnClickListener {
    public final int index;
    public final LoginV2RadiusChallengeActivity activity;

    public LoginV2RadiusChallengeClickListener(LoginV2RadiusChallengeActivity loginV2RadiusChallengeActivity, int index) {
        this.index = index;
        this.activity = loginV2RadiusChallengeActivity;
    }

    @Override
    public final void onClick(View view) {
        LoginV2RadiusChallengeActivity loginV2RadiusChallengeActivity = this.activity;
        switch (index) {
            case 0:
                loginV2RadiusChallengeActivity.onBackPressed();
                return;
            default:
                // The keyboard is hidden before validation, so it closes even when a toast
                // follows.
                ActivityUtils.hideKeyboard(view);
                RadiusChallengeBinding binding = loginV2RadiusChallengeActivity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                String challengeResponse = binding.challengeInput.getText().toString();
                if (TextUtils.isEmpty(loginV2RadiusChallengeActivity.account) || TextUtils.isEmpty(challengeResponse)) {
                    // An empty response is reported ahead of an empty account.
                    if (TextUtils.isEmpty(challengeResponse)) {
                        ToastUtils.showToast(R.string.login_error_challenge_empty);
                    } else {
                        ToastUtils.showToast(R.string.login_error_account_empty);
                    }
                } else {
                    RadiusChallengeBinding binding2 = loginV2RadiusChallengeActivity.binding;
                    if (binding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // The submit button enters loading before the request; the
                    // RadiusChallengeCallback built with the activity and 2 receives the outcome.
                    binding2.submitButton.startLoading();
                    ((LoginViewModelKt) loginV2RadiusChallengeActivity.viewModelLazy.getValue()).challengeByRadius(loginV2RadiusChallengeActivity.account, challengeResponse, "feilian", new RadiusChallengeCallback(loginV2RadiusChallengeActivity, 2));
                }
                return;
        }
    }
}
