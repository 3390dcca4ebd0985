package unnamed

import android.os.Handler
import android.os.Looper
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.fragment.LoginBaseAccountFragment
import com.bytedance.topgo.loginv2.activity.LoginV2BaseActivity

/**
 * Kind 15: the account sign-in saved the account's OTP (result); the signed-in user is kept, the
 * main screen opens and sign-in closes.
 */
class AccountLoginCallback(private val fragment: LoginBaseAccountFragment, private val kind: Int) : Callback {
    override fun onResult(result: Any?) {
        Handler(Looper.getMainLooper()).post {
            val activity = fragment.activity ?: return@post
            fragment.viewModel.userInfoData.value?.let { LoginV2BaseActivity.saveSignedUser(it) }
            LoginV2BaseActivity.openMainScreen(activity)
            activity.finish()
        }
    }
}

/** Kind 3: the new password is set and the user saved; the main screen opens. */
class PasswordLoginCallback(private val kind: Int) : Callback {
    override fun onResult(result: Any?) {
        LoginV2BaseActivity.openMainScreen(TopGoApplication.appContext)
    }
}
