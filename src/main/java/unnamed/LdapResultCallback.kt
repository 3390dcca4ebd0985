package unnamed

import androidx.lifecycle.Observer
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.loginv2.fragment.LoginV2LdapFragment

/**
 * LDAP login results. Kind 0 observes the accepted result and leads on to its next step (the
 * second factor, or the end of the sign-in), once. Kind 1 hears each answer of the request and
 * stops the loading.
 */
class LdapResultCallback(val fragment: LoginV2LdapFragment, val kind: Int) : Observer<LoginV2Result?>, (LoginV2Result?) -> Unit {
    override fun onChanged(value: LoginV2Result?) {
        if (value == null) return
        // Handled once: a screen that observes later does not see it again.
        fragment.viewModel.mLoginV2Result.value = null
        fragment.performLoginResult(fragment.viewModel.mCurrentAccount, value)
    }

    override fun invoke(result: LoginV2Result?) {
        fragment.mBinding.loginBtnNext.stopLoading()
    }
}
