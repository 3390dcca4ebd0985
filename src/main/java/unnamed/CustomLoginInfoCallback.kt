package unnamed

import com.bytedance.topgo.bean.ThirdPartyLoginInfoBean
import com.bytedance.topgo.bean.ThirdPartyLoginInfoGroupBean
import com.bytedance.topgo.loginv2.activity.LoginV2Activity

/**
 * Kind 1: the refreshed settings of a custom outside sign-in service: the loading ends and the
 * sign-in starts with them (LoginV2ResultCallback 0), or after a failure with what the screen has
 * (LoginV2ResultCallback 9).
 */
class CustomLoginInfoCallback(val activity: LoginV2Activity, val info: ThirdPartyLoginInfoBean, val kind: Int) : Callback {
    override fun onResult(result: Any?) {
        activity.hideLoadingDialog()
        if (result is Throwable) {
            LoginV2ResultCallback(activity, 9).invoke(result)
        } else {
            LoginV2ResultCallback(activity, 0).invoke(result as ThirdPartyLoginInfoGroupBean?)
        }
    }
}
