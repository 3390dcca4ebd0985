package unnamed

import android.os.Handler
import android.os.Looper
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.loginv2.activity.LoginV2BaseActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the signed-in user (the name and email the main screen shows, and the account's OTP
 * through MainActivity.SaveOtp.saveUserInfo), then the sign-in ends (finishSignIn: the main screen
 * opens and sign-in closes).
 */
class SaveSignedUserTask(
    private val userInfo: UserInfo,
    private val activity: LoginV2BaseActivity,
    private val userName: String?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        LoginV2BaseActivity.saveSignedUser(userInfo)
        MainActivity.SaveOtp.saveUserInfo(userInfo, userName, Callback {
            Handler(Looper.getMainLooper()).post {
                activity.finishSignIn()
            }
        })
    }
}
