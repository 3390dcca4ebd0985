package unnamed

import com.bytedance.topgo.loginv2.activity.LoginV2Activity

/** Finishes a passkey sign-in of the sign-in screen (PasskeyViewmodel.launchLogin); run by the passkey issue. */
class PasskeyLoginTask(val activity: LoginV2Activity, val extra: Any?)

/** Kind 4: whether the passkey sign-in of the sign-in screen ran. */
class PasskeyCallback(val kind: Int) : Callback {
    override fun onResult(result: Any?) {
        Logger.info("PasskeyCallback", "passkey sign-in result=$result")
    }
}
