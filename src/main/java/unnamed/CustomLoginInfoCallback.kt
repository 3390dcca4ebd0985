package unnamed

import com.bytedance.topgo.bean.ThirdPartyLoginInfoBean
import com.bytedance.topgo.loginv2.activity.LoginV2Activity

/** Kind 1: the refreshed sign-in settings of an outside sign-in service; the loading ends. */
class CustomLoginInfoCallback(val activity: LoginV2Activity, val info: ThirdPartyLoginInfoBean, val kind: Int) : Callback {
    override fun onResult(result: Any?) {
        activity.hideLoadingDialog()
    }
}
