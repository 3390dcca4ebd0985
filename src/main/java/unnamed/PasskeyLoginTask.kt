package unnamed

import com.bytedance.topgo.loginv2.activity.LoginV2Activity

/**
 * Finishes a passkey sign-in of the sign-in screen (PasskeyViewmodel.launchLogin): the server's
 * answer to the signed challenge (a retrofit2.Response) goes on as LoginV2ResultCallback 7 does.
 */
class PasskeyLoginTask(val activity: LoginV2Activity, val extra: Any?) : (Any?) -> Unit {
    override fun invoke(response: Any?) {
        LoginV2ResultCallback(activity, 7).invoke(response)
    }
}

/** Kind 4: whether the passkey sign-in of the sign-in screen reached the server's answer. */
class PasskeyCallback(val kind: Int) : Callback {
    override fun onResult(result: Any?) {
        Logger.info("PasskeyCallback", "passkey sign-in result=$result")
    }
}
