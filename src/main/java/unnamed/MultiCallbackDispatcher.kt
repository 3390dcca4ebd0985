/*
 * Implements several callback interfaces in one class, each acting on [target], with the integer
 * [kind] choosing the branch inside onResult and onActivityResult. onResult casts target and value
 * to whatever the chosen branch expects, so each kind must be paired with a matching target type
 * or the cast throws ClassCastException. accept, create and onParseResult ignore kind.
 * onParseResult stores the parse outcome in CastSourceManager's shared fields, then either
 * notifies its pin callback or passes the service info on to the target.
 */
package unnamed

import android.content.Intent
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AlertDialog
import androidx.browser.auth.AuthTabIntent
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import com.byted.cast.common.api.pin.IServiceInfoParseListener
import com.byted.cast.common.source.ServiceInfo
import com.bytedance.topgo.activity.AboutActivity
import com.bytedance.topgo.activity.ActivateActivity
import com.bytedance.topgo.activity.CastActivateActivity
import com.bytedance.topgo.activity.LoginScanResultActivity
import com.bytedance.topgo.base.cast.CastSourceManager
import com.bytedance.topgo.bean.AboutItemBean
import com.bytedance.topgo.bean.CastRoomBean
import com.bytedance.topgo.bean.LabInfoBean
import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.fragment.AccountSecurityHomeFragment
import com.bytedance.topgo.fragment.HomeAppListFragment
import com.bytedance.topgo.fragment.HomeAppSearchFragment
import com.bytedance.topgo.fragment.LoginAccountFragment
import com.bytedance.topgo.fragment.LoginAccountLdapFragment
import com.bytedance.topgo.fragment.LoginAccountRadiusFragment
import com.bytedance.topgo.fragment.LoginBaseAccountFragment
import com.bytedance.topgo.loginv2.activity.LoginV2CountryCodeActivity
import com.bytedance.topgo.loginv2.activity.LoginV2MfaActivity
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaEmailFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaOTPFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2LdapFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaEmailFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaMobileFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaPasskeyFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2RadiusFragment
import com.bytedance.topgo.view.ClearIconEditText
import com.bytedance.topgo.viewmodel.VpnLocationViewModel
import com.sanqihuyu.corplink.R
import java.util.LinkedList
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.EventListener

// Shared callback whose behaviour is selected by [kind].
class MultiCallbackDispatcher(val target: Any?, val kind: Int) : Consumer, ActivityResultCallback<AuthTabIntent.AuthResult>, IServiceInfoParseListener, EventListener.Factory, Callback {
    /**
     * Logs only the target's tag; the received integer is not used, and target must be a
     * LogTagHolder.
     */
    override fun accept(value: Int) {
        Logger.debug((target as LogTagHolder).tag)
    }

    /**
     * Every kind without its own branch, such as 1, 5 to 8, 11, 23, negatives or values above 26,
     * falls to the else branch, which treats target as WifiUtils and value as a Boolean.
     */
    override fun onResult(value: Any?) {
        when (kind) {
            0 -> AboutActivity.onAboutItemClicked(target as AboutActivity, value as AboutItemBean)
            2 -> ActivateActivity.onDialogCreated(target as ActivateActivity, value as AlertDialog)
            3 -> {
                val ssid = value as WifiSettingBean.EmployeeSetting.SSID
                (target as SsidSelector).select(ssid)
            }
            4 -> CastActivateActivity.onCastRoomLoaded(target as CastActivateActivity, value as CastRoomBean)
            9 -> {
                val fragment = target as HomeAppListFragment
                // value is ignored; only the navigation from the app list to the search screen
                // runs.
                fragment.findNavController().navigate(R.id.action_nav_applist_to_nav_app_search)
            }
            // A bean already in the history moves to index 0. Otherwise, when the list holds more
            // than 10 entries, the last one is dropped before the new bean is inserted at 0. For
            // example, 10 entries grow to 11, while 11 entries stay at 11, so the list settles at
            // 11 items. Presence is decided by LabInfoBean's equals.
            10 -> {
                val bean = value as LabInfoBean
                val fragment = target as HomeAppSearchFragment
                if (fragment.searchHistory == null) {
                    fragment.searchHistory = ArrayList()
                }
                val history = fragment.searchHistory
                if (history != null) {
                    if (history.contains(bean)) {
                        history.remove(bean)
                        history.add(0, bean)
                    } else {
                        if (history.size > 10) {
                            history.removeAt(history.size - 1)
                        }
                        history.add(0, bean)
                    }
                    // The key is getStringMd5 of historyKey, lowercased with the root locale so it
                    // does not depend on the device language. The save runs on the IO dispatcher
                    // in the view model's scope, so it is cancelled along with that scope.
                    val md5 = DnsResolver.getStringMd5(fragment.historyKey)
                    val key = md5.lowercase(Locale.ROOT)
                    fragment.viewModel.viewModelScope.launch(
                        Dispatchers.IO,
                        block = SaveSearchHistoryTask(key, fragment)
                    )
                }
            }
            // value must be a Pair of an Int index and a Boolean flag. A null agreement bean or a
            // null item from safeGetAgreementItem leaves the state untouched. Kinds 13 and 14 do
            // the same for the LDAP and RADIUS fragments.
            12 -> {
                val pair = value as Pair<*, *>
                val mCurrentAgreementBean = (target as LoginAccountFragment).viewModel.mCurrentAgreementBean
                if (mCurrentAgreementBean != null) {
                    val bean = mCurrentAgreementBean.safeGetAgreementItem((pair.first as Number).toInt())
                    if (bean != null) {
                        bean.isAgreed = pair.second as Boolean
                    }
                }
            }
            13 -> {
                val pair = value as Pair<*, *>
                val mCurrentAgreementBean = (target as LoginAccountLdapFragment).viewModel.mCurrentAgreementBean
                if (mCurrentAgreementBean != null) {
                    val bean = mCurrentAgreementBean.safeGetAgreementItem((pair.first as Number).toInt())
                    if (bean != null) {
                        bean.isAgreed = pair.second as Boolean
                    }
                }
            }
            14 -> {
                val pair = value as Pair<*, *>
                val mCurrentAgreementBean = (target as LoginAccountRadiusFragment).viewModel.mCurrentAgreementBean
                if (mCurrentAgreementBean != null) {
                    val bean = mCurrentAgreementBean.safeGetAgreementItem((pair.first as Number).toInt())
                    if (bean != null) {
                        bean.isAgreed = pair.second as Boolean
                    }
                }
            }
            // A fragment that is no longer attached has a null activity, and nothing is refreshed.
            15 -> {
                val activity = (target as LoginBaseAccountFragment).activity
                if (activity != null) {
                    ActivityUtils.refresh(activity, true)
                }
            }
            16 -> LoginScanResultActivity.onDialogCreated(target as LoginScanResultActivity, value as AlertDialog)
            17 -> {
                val fragment = target as LoginV2ForgetPwdMfaEmailFragment
                val input: CharSequence? = (fragment.mBinding.etEmail as ClearIconEditText).text
                val email = input.toString()
                // An empty field shows the fragment's empty-email tip instead of requesting a
                // code; whitespace-only input is not treated as empty.
                if (email.isEmpty()) {
                    ToastUtils.showToast(0, fragment.emptyEmailTip)
                } else {
                    fragment.viewModel.sendCode("forget_password", "email", "email", email)
                }
            }
            18 -> {
                val fragment: Fragment = target as LoginV2ForgetPwdMfaOTPFragment
                val activity = fragment.activity
                // The country-code screen's answer comes back to this fragment's onActivityResult
                // under request code 1002.
                fragment.startActivityForResult(Intent(activity, LoginV2CountryCodeActivity::class.java), 1002)
            }
            19 -> (target as LoginV2LdapFragment).submit()
            20 -> {
                val type = value as String
                val activity = target as LoginV2MfaActivity
                activity.currentMfaType = type
                // The current MFA screen is popped before the new one is pushed, so switching
                // types replaces screens rather than stacking them. An unknown type leaves only
                // the pop, and refreshMfaView runs in every case.
                activity.findNavController(R.id.login_v2_mfa_nav_host).popBackStack()
                when (type) {
                    "mobile" -> activity.findNavController(R.id.login_v2_mfa_nav_host)
                        .navigate(R.id.loginV2MfaMobileFragment)
                    "passkey" -> activity.findNavController(R.id.login_v2_mfa_nav_host)
                        .navigate(R.id.loginV2MfaPasskeyFragment)
                    "otp" -> activity.findNavController(R.id.login_v2_mfa_nav_host)
                        .navigate(R.id.loginV2MfaOTPFragment)
                    "email" -> activity.findNavController(R.id.login_v2_mfa_nav_host)
                        .navigate(R.id.loginV2MfaEmailFragment)
                    "password" -> activity.findNavController(R.id.login_v2_mfa_nav_host)
                        .navigate(R.id.loginV2MfaPasswordFragment)
                    else -> {
                    }
                }
                activity.refreshMfaView()
            }
            21 -> {
                val fragment = target as LoginV2MfaEmailFragment
                val mCurrentAccount = fragment.viewModel.mCurrentAccount
                // Without a current account no code is sent; kind 22 follows the same rule for the
                // mobile channel.
                if (mCurrentAccount != null) {
                    fragment.viewModel.sendMfaCode("feilian", "email", mCurrentAccount)
                }
            }
            22 -> {
                val fragment = target as LoginV2MfaMobileFragment
                val mCurrentAccount = fragment.viewModel.mCurrentAccount
                if (mCurrentAccount != null) {
                    fragment.viewModel.sendMfaCode("feilian", "mobile", mCurrentAccount)
                }
            }
            24 -> (target as LoginV2RadiusFragment).submit()
            25 -> {
                // Null or empty strings are skipped, so only non-empty values are appended to the
                // target list.
                val s = value as String?
                if (s != null && s != "") {
                    (target as LinkedList<String>).add(s)
                }
            }
            26 -> VpnLocationViewModel.onLocationsLoaded(target as VpnLocationViewModel, value as List<*>?)
            else -> {
                val enabled = value as Boolean?
                val wifiUtils = target as WifiUtils
                Logger.info("WifiUtils", "WIFI ENABLED... " + enabled)
                // The stored state is synced with the context before the possibly null flag
                // reaches the listener, which is skipped when none is set.
                WifiUtils.sync(wifiUtils.context, wifiUtils.state)
                val listener = wifiUtils.listener
                if (listener != null) {
                    listener.onWifiEnabled(enabled)
                }
            }
        }
    }

    /**
     * Gives every call the target listener.
     */
    override fun create(call: Call): EventListener {
        // The call argument is ignored, and target must be an EventListener or the cast throws.
        return target as EventListener
    }

    /**
     * Kind 1 logs under the AccountSecurityHomeFragment tag; every other kind assumes a
     * LoginV2MfaPasskeyFragment target.
     */
    override fun onActivityResult(result: AuthTabIntent.AuthResult) {
        when (kind) {
            1 -> Logger.info((target as AccountSecurityHomeFragment).TAG, "AuthTab result = " + result)
            else -> Logger.info((target as LoginV2MfaPasskeyFragment).TAG, "AuthTab result = " + result)
        }
    }

    override fun onParseResult(resultCode: Int, serviceInfo: ServiceInfo?) {
        // These shared fields are written before either callback below runs, so they already hold
        // this result when it fires.
        CastSourceManager.isParsing = false
        Logger.info("CastSourceManager", "parsePinToServiceInfo resultCode=" + resultCode + " serviceInfo=" + serviceInfo)
        CastSourceManager.serviceInfo = serviceInfo
        CastSourceManager.resultCode = resultCode
        // Result code 40007 notifies the pin callback with true instead of the target. Any other
        // code goes to the target's onParsed with a possibly null serviceInfo.
        if (resultCode == 40007) {
            val typeChange = CastSourceManager.pinCallback
            if (typeChange != null) {
                typeChange.onResult(true)
            }
        } else {
            (target as CastParseCallback).onParsed(serviceInfo)
        }
    }
}
