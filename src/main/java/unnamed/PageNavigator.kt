package unnamed

import android.app.Activity
import android.content.Intent
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.loginv2.activity.LoginV2Activity

/** Opens one of the app's pages: 1 the sign-in screen, 2 the main screen after a sign-in. */
object PageNavigator {
    /** keepTask false opens the page as a new task, closing the screens under it. */
    @JvmStatic
    fun navigate(activity: Activity, page: Int, keepTask: Boolean) {
        val intent = when (page) {
            1 -> Intent(activity, LoginV2Activity::class.java)
            2 -> Intent(activity, MainActivity::class.java).putExtra("from_login", true)
            else -> return
        }
        if (!keepTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        activity.startActivity(intent)
    }
}
