package com.bytedance.topgo.loginv2.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.bytedance.topgo.loginv2.activity.LoginV2BaseActivity

/** Base of the sign-in steps' fragments. */
open class LoginV2BaseFragment : Fragment() {
    /** This screen's sign-in result goes to the activity's next step. */
    fun performLoginResult(account: String?, result: LoginV2Result?) {
        (activity as? LoginV2BaseActivity)?.performLoginResult(account, result)
    }

    /** Runs block once the sign-in screen's privacy consent is given, asking for it first when it is not. */
    fun withPrivacy(block: () -> Unit) {
        val host = activity as? LoginV2Activity
        if (host == null || host.isPrivacyAgreed()) block() else host.showPrivacyDialog(block)
    }

    /** Observes the values set after this call (not the one an earlier screen left). */
    fun <T> LiveData<T>.observeNew(block: (T) -> Unit) {
        val old = value
        observe(viewLifecycleOwner) { if (it !== old) block(it) }
    }
}
