/*
 * Function object that forwards each UserInfo it receives to the fragment's performUserInfo.
 */
package unnamed

import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.fragment.LoginPasswordSetFragment

class PerformUserInfoReference(private val receiver: LoginPasswordSetFragment) :
    (UserInfo) -> Unit {
    override fun invoke(info: UserInfo) {
        receiver.performUserInfo(info)
    }
}
