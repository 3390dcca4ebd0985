package unnamed

import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.loginv2.activity.LoginV2RadiusChallengeActivity

/** Kind 2: the answer to the RADIUS challenge: the loading ends, and an accepted answer leads on. */
class RadiusChallengeCallback(private val activity: LoginV2RadiusChallengeActivity, private val kind: Int) : (LoginV2Result?) -> Unit {
    override fun invoke(result: LoginV2Result?) {
        activity.binding.submitButton.stopLoading()
        if (result != null) {
            activity.performLoginResult(activity.account, result)
        }
    }
}
