package unnamed

import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.loginv2.activity.LoginV2BaseActivity
import kotlinx.coroutines.CoroutineScope

/** Keeps the signed-in user and opens the main screen. */
class SaveSignedUserTask(
    private val userInfo: UserInfo,
    private val activity: LoginV2BaseActivity,
    private val userName: String?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        LoginV2BaseActivity.saveSignedUser(userInfo)
        LoginV2BaseActivity.openMainScreen(activity)
    }
}
