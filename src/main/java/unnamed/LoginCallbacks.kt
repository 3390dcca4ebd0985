package unnamed

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.fragment.LoginBaseAccountFragment
import com.bytedance.topgo.loginv2.activity.LoginV2BaseActivity

/** Kind 15: the account sign-in saved the user; the main screen opens. */
class AccountLoginCallback(private val fragment: LoginBaseAccountFragment, private val kind: Int) : Callback {
    override fun onResult(result: Any?) {
        fragment.activity?.let { LoginV2BaseActivity.openMainScreen(it) }
    }
}

/** Kind 3: the new password is set and the user saved; the main screen opens. */
class PasswordLoginCallback(private val kind: Int) : Callback {
    override fun onResult(result: Any?) {
        LoginV2BaseActivity.openMainScreen(TopGoApplication.appContext)
    }
}
