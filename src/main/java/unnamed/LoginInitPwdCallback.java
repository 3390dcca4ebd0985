/*
 * One Kotlin function object serves three login callbacks, chosen by kind. Kind 0 handles a
 * password LoginResult: on success it saves any OTP url and calls getUserInfo, and otherwise it
 * opens MFA. Kind 1 handles UserInfo: on the feilian platform with a start password it calls
 * getTenantConfig, and otherwise it hands the info to the fragment. Any other kind takes a
 * TenantConfigBean and opens the password-set screen with it as the rule.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.navigation.fragment.FragmentKt;

import com.bytedance.topgo.bean.LoginResult;
import com.bytedance.topgo.bean.TenantConfigBean;
import com.bytedance.topgo.bean.UserInfo;
import com.bytedance.topgo.fragment.LoginInitPwdFragment;
import com.sanqihuyu.corplink.R;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LoginInitPwdCallback implements Function1<Object, Object> {

  /**
   * Picks the branch in invoke: 0, 1, or any other value for the default branch.
   */
  public final int kind;
  public final LoginInitPwdFragment fragment;

  public LoginInitPwdCallback(LoginInitPwdFragment fragment, int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }

  @Override
  public final Object invoke(Object value) {
    switch (this.kind) {
      default: {
        TenantConfigBean bean = (TenantConfigBean) value;
        LoginInitPwdFragment fragment = this.fragment;
        Bundle bundle = new Bundle();
        bundle.putBoolean("forget_password", false);
        bundle.putSerializable("pwd_rule", bean);
        UserInfo userInfo = (UserInfo) fragment.getViewModel().userInfo.getValue();
        if (userInfo != null) {
          // Added only while user info is loaded, so otherwise the bundle has no
          // force_password_change entry.
          bundle.putBoolean("force_password_change", userInfo.forcePasswordChange);
        }
        FragmentKt.findNavController(fragment)
            .navigate(R.id.action_loginInitPwdFragment_to_passwordSetFragment, bundle);
        return Unit.INSTANCE;
      }
      case 0: {
        LoginResult result = (LoginResult) value;
        LoginInitPwdFragment fragment = this.fragment;
        LoginInitPwdBinding binding = fragment.binding;
        // The spinner stops before the result is checked, so it also stops for a null result or
        // one that throws.
        binding.loginButton.stopLoading();
        if (result != null) {
          try {
            if ("success".equals(result.loginResult)) {
              // The OTP url is stored only when it is non-empty, so an existing value survives an
              // empty one.
              if (!TextUtils.isEmpty(result.url)) {
                PreferenceStore.getInstance();
                PreferenceStore.getInstance().putString("otp", result.url);
              }
              fragment.getViewModel().getUserInfo();
            } else if (!CollectionHelper.isNullOrEmpty(result.auth)) {
              Bundle bundle = new Bundle();
              bundle.putStringArrayList("auth", new ArrayList<>(result.auth));
              bundle.putString("mfa", result.auth.get(0));
              bundle.putBoolean("login_by_pwd", true);
              FragmentKt.findNavController(fragment)
                  .navigate(R.id.action_loginInitPwdFragment_to_mfaFragment, bundle);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        return Unit.INSTANCE;
      }
      case 1: {
        UserInfo info = (UserInfo) value;
        // A null UserInfo is ignored and changes nothing.
        if (info != null) {
          LoginInitPwdFragment fragment = this.fragment;
          if ("feilian".equals(fragment.getViewModel().mLoginPlatform) && info.useStartPassword) {
            fragment.getViewModel().getTenantConfig();
          } else {
            fragment.handleUserInfo(info);
          }
        }
        return Unit.INSTANCE;
      }
    }
  }
}
