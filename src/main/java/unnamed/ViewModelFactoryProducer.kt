/*
 * Picks, by kind, how to build a value on demand for a screen: most kinds wrap the owner's host
 * activity in an ActivityViewModelFactory, kind 6 wraps the owner itself, kind 16 hides a loading
 * dialog, and kinds 22 to 24 hand off to a fragment's lazyInit. Nothing is cached, so each invoke
 * repeats the casts and builds a fresh result. The owner and kind are fixed at construction and
 * are not checked until invoke runs.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.bytedance.topgo.fragment.AccountPasswordChangeFragment
import com.bytedance.topgo.fragment.HomeAppSearchFragment
import com.bytedance.topgo.fragment.HomeFragment
import com.bytedance.topgo.fragment.LoginPassword4RadiusFragment
import com.bytedance.topgo.fragment.LoginPasswordSetFragment
import com.bytedance.topgo.fragment.LoginRadiusChallengeFragment
import com.bytedance.topgo.loginv2.activity.LoginV2BaseActivity
import com.bytedance.topgo.loginv2.activity.LoginV2MfaActivity
import com.bytedance.topgo.loginv2.fragment.LoginV2BaseFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianEmailFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianMobileFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianPwdFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaEmailFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaMobileFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaOTPFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2LdapFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaEmailFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaMobileFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaOTPFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaPasswordFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2RadiusFragment
import com.bytedance.topgo.passkey.fragment.PasskeyListFragment
import com.bytedance.topgo.passkey.fragment.PasskeyRegisterTips2Fragment
import com.bytedance.topgo.passkey.fragment.PasskeyRenameFragment

/**
 * Maps a numeric kind to a lazily built value for the given owner. The owner must have the class
 * that its kind casts to, or invoke throws ClassCastException.
 */
class ViewModelFactoryProducer(
    private val owner: Any,
    private val kind: Int
) : () -> Any {
    /**
     * Fragment kinds need an attached host that is an AppCompatActivity. A detached fragment has a
     * null activity, so the cast throws.
     */
    override fun invoke(): Any = when (kind) {
        // Every fragment branch does the same steps: cast the owner to its class, read its host
        // activity, cast that host to AppCompatActivity and wrap it; a wrong owner class fails at
        // the first cast, a missing or other host at the second.
        0 -> {
            val activity = (owner as AccountPasswordChangeFragment).activity as AppCompatActivity
            ActivityViewModelFactory(activity)
        }
        1 -> {
            val activity = (owner as HomeAppSearchFragment).activity as AppCompatActivity
            ActivityViewModelFactory(activity)
        }
        // Example: kind 2 with a HomeFragment owner yields a factory over that fragment's host,
        // while the same owner with kind 1 fails at the HomeAppSearchFragment cast before any host
        // is read.
        2 -> {
            val activity = (owner as HomeFragment).activity as AppCompatActivity
            ActivityViewModelFactory(activity)
        }
        3 -> {
            val activity = (owner as LoginPassword4RadiusFragment).activity as AppCompatActivity
            ActivityViewModelFactory(activity)
        }
        4 -> {
            val activity = (owner as LoginPasswordSetFragment).activity as AppCompatActivity
            ActivityViewModelFactory(activity)
        }
        5 -> {
            val activity = (owner as LoginRadiusChallengeFragment).activity as AppCompatActivity
            ActivityViewModelFactory(activity)
        }
        6 -> {
            // Kind 6 passes the owner itself as the activity, not a fragment's host.
            val activity = owner as LoginV2BaseActivity
            // Only the owner cast can fail here, since no host is looked up; any subclass of
            // LoginV2BaseActivity passes it.
            ActivityViewModelFactory(activity)
        }
        // Kind 7 casts to LoginV2BaseFragment, so it accepts every fragment that extends that
        // class.
        7 -> {
            val activity = (owner as LoginV2BaseFragment).activity as AppCompatActivity
            ActivityViewModelFactory(activity)
        }
        8 -> {
            val activity = (owner as LoginV2FeilianEmailFragment).activity as AppCompatActivity
            ActivityViewModelFactory(activity)
        }
        9 -> {
            val activity = (owner as LoginV2FeilianFragment).activity as AppCompatActivity
            ActivityViewModelFactory(activity)
        }
        10 -> {
            val activity = (owner as LoginV2FeilianMobileFragment).activity as AppCompatActivity
            ActivityViewModelFactory(activity)
        }
        11 -> {
            val activity = (owner as LoginV2FeilianPwdFragment).activity as AppCompatActivity
            ActivityViewModelFactory(activity)
        }
        12 -> {
            val activity = (owner as LoginV2ForgetPwdMfaEmailFragment).activity as AppCompatActivity
            ActivityViewModelFactory(activity)
        }
        13 -> {
            val activity = (owner as LoginV2ForgetPwdMfaMobileFragment).activity as AppCompatActivity
            ActivityViewModelFactory(activity)
        }
        14 -> {
            val activity = (owner as LoginV2ForgetPwdMfaOTPFragment).activity as AppCompatActivity
            ActivityViewModelFactory(activity)
        }
        15 -> {
            val activity = (owner as LoginV2LdapFragment).activity as AppCompatActivity
            ActivityViewModelFactory(activity)
        }
        // Kind 16 builds no factory. It returns whatever hideLoadingDialog returns on the owner.
        16 -> {
            (owner as LoginV2MfaActivity).hideLoadingDialog()
        }
        // The numbering returns to the fragment pattern here; a caller that expects a factory must
        // not pass 16, 22, 23, 24 or an unknown kind, whose results are other values.
        17 -> {
            val activity = (owner as LoginV2MfaEmailFragment).activity as AppCompatActivity
            ActivityViewModelFactory(activity)
        }
        18 -> {
            val activity = (owner as LoginV2MfaMobileFragment).activity as AppCompatActivity
            ActivityViewModelFactory(activity)
        }
        19 -> {
            val activity = (owner as LoginV2MfaOTPFragment).activity as AppCompatActivity
            ActivityViewModelFactory(activity)
        }
        20 -> {
            val activity = (owner as LoginV2MfaPasswordFragment).activity as AppCompatActivity
            ActivityViewModelFactory(activity)
        }
        21 -> {
            val activity = (owner as LoginV2RadiusFragment).activity as AppCompatActivity
            ActivityViewModelFactory(activity)
        }
        // Kinds 22 to 24 hand the owner to the fragment class's own lazyInit.
        22 -> PasskeyListFragment.lazyInit(owner as PasskeyListFragment)
        // As with 22 and 24, the result's type comes from that lazyInit, and callers see it only
        // as Any.
        23 -> PasskeyRegisterTips2Fragment.lazyInit(owner as PasskeyRegisterTips2Fragment)
        // An unknown kind returns the owner unchanged instead of throwing.
        24 -> PasskeyRenameFragment.lazyInit(owner as PasskeyRenameFragment)
        else -> owner
    }
}
