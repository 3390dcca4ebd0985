package unnamed

import com.bytedance.topgo.bean.ThirdPartyLoginInfoBean
import com.bytedance.topgo.bean.ThirdPartyLoginInfoGroupBean
import com.bytedance.topgo.loginv2.activity.LoginV2Activity

/** Kind 1: the privacy consent was given, so the list of outside sign-in services shows. */
class ThirdPartyLoginAction(
    private val activity: LoginV2Activity,
    private val authInfo: List<ThirdPartyLoginInfoBean>?,
    private val group: ThirdPartyLoginInfoGroupBean,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        LoginV2Activity.showThirdPartyLoginList(activity, authInfo, group)
    }
}
