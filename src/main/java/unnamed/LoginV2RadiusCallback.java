/*
 * Kotlin function object with two modes chosen by type. Type 0 takes a LoginV2Result, stops the
 * login button spinner, logs the result with the account and passes both to performLoginResult.
 */
package unnamed;

import com.bytedance.topgo.bean.LoginV2Result;
import com.bytedance.topgo.loginv2.fragment.LoginV2RadiusFragment;

public final class LoginV2RadiusCallback implements kotlin.jvm.functions.Function1<Object, Object> {

  public final int type;
  public final LoginV2RadiusFragment fragment;

  public LoginV2RadiusCallback(LoginV2RadiusFragment fragment, int type) {
    this.type = type;
    this.fragment = fragment;
  }

  @Override
  public final Object invoke(Object value) {
    // Any non-zero type only stops the spinner and ignores its argument, so null is accepted.
    if (this.type != 0) {
      LoginV2RadiusBinding binding = this.fragment.mBinding;
      binding.loginButton.stopLoading();
    } else {
      LoginV2Result result = (LoginV2Result) value;
      LoginV2RadiusFragment fragment = this.fragment;
      LoginV2RadiusBinding binding = fragment.mBinding;
      binding.loginButton.stopLoading();
      String message = "performLoginResult loginResult=" + result + " mAccount=" + fragment.mAccount;
      Logger.info(fragment.tag, message);
      fragment.performLoginResult(fragment.mAccount, result);
    }

    return kotlin.Unit.INSTANCE;
  }
}
