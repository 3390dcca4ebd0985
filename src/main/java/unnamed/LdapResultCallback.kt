package unnamed

import android.content.Intent
import androidx.lifecycle.Observer
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.loginv2.activity.LoginV2MfaActivity
import com.bytedance.topgo.loginv2.fragment.LoginV2LdapFragment

/**
 * LDAP login results. Kind 0 observes the accepted result: a second factor opens the MFA screen,
 * no next step ends the sign-in. Kind 1 hears each answer of the request and stops the loading.
 */
class LdapResultCallback(val fragment: LoginV2LdapFragment, val kind: Int) : Observer<LoginV2Result?>, (LoginV2Result?) -> Unit {
    override fun onChanged(value: LoginV2Result?) {
        val activity = fragment.activity ?: return
        val next = value?.next
        if (next == null) {
            activity.finish()
        } else if (next.action == LoginV2Result.ACTION_2FA) {
            activity.startActivity(Intent(activity, LoginV2MfaActivity::class.java))
        }
    }

    override fun invoke(result: LoginV2Result?) {
        fragment.mBinding.loginBtnNext.stopLoading()
    }
}
