package com.bytedance.topgo.activity

import com.bytedance.topgo.base.PlaceholderActivity
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.loginv2.activity.LoginV2BaseActivity

/** Sign-in on a web page the server names. */
class LoginByWebActivity : PlaceholderActivity() {
    companion object {
        /** A signed-in user is kept and the main screen opens. */
        fun onSignResult(activity: LoginByWebActivity, userInfo: UserInfo?, signed: Boolean?) {
            if (userInfo != null && signed == true) {
                LoginV2BaseActivity.saveSignedUser(userInfo)
                LoginV2BaseActivity.openMainScreen(activity)
            }
        }
    }
}
