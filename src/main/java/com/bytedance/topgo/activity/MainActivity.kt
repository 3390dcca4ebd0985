/*
 * Runs the main screen: it binds the drawer layout by hand, loads server settings and
 * configuration through many view models, and applies each result in a perform* handler that
 * writes to PreferenceStore or MMKV and updates the home fragment. loadData and onResume send the
 * requests, and the observers registered in initViewModel receive the results. A VPN operator is
 * created only once the stored or fetched settings turn the VPN on. A Handler timer repeats node
 * detection at the server's interval. Deep links, WsClient pushes and EventBus events reach the
 * same view models. The companion object writes the OTP secret from the stored otpauth URL into
 * the OTP database.
 */
package com.bytedance.topgo.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.adapter.HomeMenuAdapter
import com.bytedance.topgo.activity.common.CommonWebviewActivity
import com.bytedance.topgo.base.UpgradeWrapperActivity
import com.bytedance.topgo.base.vpn.VpnLocationPingManager
import com.bytedance.topgo.base.vpn.VpnOperatorImplKt
import com.bytedance.topgo.bean.ActivateInfoBean
import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.bean.ApmConfigBean
import com.bytedance.topgo.bean.CastConfigBean
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.DeviceTicketSettingBean
import com.bytedance.topgo.bean.FlagResultListBean
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.bytedance.topgo.bean.HomeMenuItem
import com.bytedance.topgo.bean.LoginResult
import com.bytedance.topgo.bean.MiUserInfoBean
import com.bytedance.topgo.bean.SdkConfigBean
import com.bytedance.topgo.bean.TenantConfigBean
import com.bytedance.topgo.bean.UploadLogResultBean
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.VpnSettingBean
import com.bytedance.topgo.bean.WifiScanResultBean
import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.bean.WsLogCollectBean
import com.bytedance.topgo.bean.WsMsgBean
import com.bytedance.topgo.network.WsClient
import com.bytedance.topgo.bean.protobuf.KnockBean
import com.bytedance.topgo.fragment.HomeFragment
import com.bytedance.topgo.loginv2.activity.LoginV2CountryCodeActivity
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.service.ReportInternalIpService
import com.bytedance.topgo.service.UpgradeVersionService
import com.bytedance.topgo.utils.NetworkUtils.NetworkType
import com.bytedance.topgo.view.DialogUtils
import com.bytedance.topgo.viewmodel.ActivateViewModel
import com.bytedance.topgo.viewmodel.AgreementViewmodel
import com.bytedance.topgo.viewmodel.ApmViewModel
import com.bytedance.topgo.viewmodel.CastViewModel
import com.bytedance.topgo.viewmodel.DeviceViewModel
import com.bytedance.topgo.viewmodel.EmployeeWifiViewModel
import com.bytedance.topgo.viewmodel.GuestWifiViewModel
import com.bytedance.topgo.viewmodel.HomeViewModel
import com.bytedance.topgo.viewmodel.MfaPushViewModel
import com.bytedance.topgo.viewmodel.SdkConfigViewModel
import com.bytedance.topgo.viewmodel.SecurityConfigViewModel
import com.bytedance.topgo.viewmodel.SpaViewModel
import com.bytedance.topgo.widget.CorpLinkAppWidgetProvider
import com.bytedance.topgo.xiaomi.viewmodel.MiCasViewModel
import com.sanqihuyu.corplink.R
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Response
import unnamed.ActivityMainBinding
import unnamed.EventCacheStore as ApmEventCacheStore
import unnamed.AppInitHelper
import unnamed.AppComponents
import unnamed.AppState
import unnamed.ActivityUtils
import unnamed.AppUtils
import unnamed.Callback
import unnamed.CertRequestSp
import unnamed.CommonDialog
import unnamed.DisasterReloadEvent
import unnamed.DisasterToleranceManager
import unnamed.ForegroundMonitor
import unnamed.GuestWifiDialog
import unnamed.SignConfigStore
import unnamed.InstallApkEvent
import unnamed.MfaPushInfoReference
import unnamed.Logger
import unnamed.MiscUtils
import unnamed.NetworkStatusUtil
import unnamed.ToastUtils
import com.bytedance.topgo.utils.NetworkUtils
import unnamed.NotificationUtils
import unnamed.OnNetworkStatusChangedListener
import unnamed.OtpDbHelper
import unnamed.OtpPrefs
import unnamed.PreferenceStore
import unnamed.PushTokenEvent
import unnamed.RemoveSsidEvent
import unnamed.SecurityUtils
import unnamed.SettingPrefs
import unnamed.SpaDetectChecker
import unnamed.SpaDetectHelper
import unnamed.SpaKV
import unnamed.StartupTask
import unnamed.RunnableDispatcher
import unnamed.ThreadUtils
import kotlin.jvm.internal.Ref
import unnamed.UpgradeFailEvent
import unnamed.UpgradeProgressEvent
import unnamed.VibrateChangeEvent
import unnamed.ActivityViewModelFactory
import unnamed.VpnModeChangeEvent
import unnamed.VpnPreferences
import unnamed.WifiConnectHelper

/**
 * Main screen: hosts the navigation graph with the home page and the side drawer menu, and
 * receives VPN permission results and network changes. It registers on EventBus in onCreate and
 * unregisters in onDestroy.
 */
class MainActivity : UpgradeWrapperActivity(),
    VpnOperatorImplKt.OnPermissionCallback, OnNetworkStatusChangedListener {

    private val TAG = "MainActivity"

    /**
     * Assigned in onCreate only after all six required views are found; any access before that
     * assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var mBinding: ActivityMainBinding

    /**
     * Null until initMenu runs, so adapter?.submitList in updateMenu does nothing if it is called
     * before the menu is set up.
     */
    private var adapter: HomeMenuAdapter? = null

    /**
     * This is the view model that initViewModel returns to the base class; the fields below that
     * pass ActivityViewModelFactory(this) get their instances from that factory and not from the
     * default one.
     */
    private val mViewModel: HomeViewModel by viewModels()
    private val mDeviceViewModel: DeviceViewModel by viewModels { ActivityViewModelFactory(this) }
    private val mSecurityConfigViewModel: SecurityConfigViewModel by viewModels()
    private val mMiCasViewModel: MiCasViewModel by viewModels { ActivityViewModelFactory(this) }
    private val guestWifiViewModel: GuestWifiViewModel by viewModels { ActivityViewModelFactory(this) }
    private val mApmViewModel: ApmViewModel by viewModels()
    private val employeeWifiViewModel: EmployeeWifiViewModel by viewModels { ActivityViewModelFactory(this) }
    private val sdkConfigViewModel: SdkConfigViewModel by viewModels()
    private val mActivateViewModel: ActivateViewModel by viewModels()
    private val mCastViewModel: CastViewModel by viewModels()
    private val spaViewModel: SpaViewModel by viewModels()
    private val mSpaKV: SpaKV by lazy { SpaKV() }
    private val mAgreementViewModel: AgreementViewmodel by viewModels { ActivityViewModelFactory(this) }
    private val mMfaPushViewModel: MfaPushViewModel by viewModels()
    private val mCertRequestSp: CertRequestSp by lazy { CertRequestSp() }
    private val mOtpSp: OtpPrefs by lazy { OtpPrefs() }
    private val mHttpSignKV: SignConfigStore by lazy { SignConfigStore.INSTANCE }

    private var deviceApplyDialog: CommonDialog? = null
    private var upgradeDialog: CommonDialog? = null
    /**
     * Kept so that two later events can reach the open input dialog: the country code picked in
     * onActivityResult (request 1002) and the authSuccess flag set by the authResponse observer.
     */
    private var guestInputDialog: GuestWifiDialog? = null
    private var mSignAgreementDialog: AlertDialog? = null
    /**
     * Cleared in the dialog's own onDismiss listener, so a non-null value means the choose dialog
     * was shown and has not been dismissed through that listener.
     */
    private var guestChooseDialog: GuestWifiDialog? = null
    /**
     * Null until initVpnOperator runs. Every use goes through ?., so connect, disconnect, status
     * query and node detection do nothing while the settings keep the VPN off.
     */
    private var vpnOperator: VpnOperatorImplKt? = null
    private var mVibrator: Vibrator? = null
    /**
     * Starts true, but loadData overwrites it with the stored is_vibrate_on setting, which
     * defaults to false. onVibrateChange re-reads the same setting.
     */
    private var isVibrateOn = true

    /**
     * Created on the thread that builds the activity, so its posts run there. Only the VPN list
     * timer posts to it, which lets removeCallbacksAndMessages(null) stop that timer.
     */
    private val handler: Handler = Handler()
    /**
     * onStop sets this to false when the whole app has left the foreground. The next onResume then
     * does a full refresh and sets it back to true, so a plain screen switch inside the app does
     * not trigger the refresh.
     */
    private var isLive = true

    private fun performMiRefreshTgc() {
    }

    private fun getMiUserInfo() {
        val miUid = PreferenceStore.getInstance().getString("mi_uid", "")
        Logger.info(TAG, "mi Uid = $miUid")
        if (TextUtils.isEmpty(miUid)) {
            val nonce = AppComponents.getInstance().getCookie("nonce")
            val tgc = AppComponents.getInstance().getCookie("TGC2")
            if (nonce != null && tgc != null) {
                mMiCasViewModel.miUserInfoBean.observe(this) { bean: MiUserInfoBean? ->
                    if (bean != null) {
                        Logger.info(TAG, "mi uid = ${bean.uid}")
                        PreferenceStore.getInstance().putString("mi_uid", bean.uid)
                        PreferenceStore.getInstance().putString("mi_auth", bean.auth)
                    }
                }
                mMiCasViewModel.getMiUserInfo(
                    SecurityUtils.getDeviceId(TopGoApplication.instance) + "-2",
                    tgc.value,
                    nonce.value
                )
            }
        }
    }

    /**
     * Called from onCreate and onNewIntent. The guest_token extra takes priority; otherwise the
     * link is routed by substring matches on intent.data. With null data, toString() yields
     * "null", which matches no branch. Any exception, such as a bad ts, is only logged.
     */
    private fun performSchema(intent: Intent?) {
        if (intent == null) return
        try {
            // The guest record is copied into a WifiAccount so that onTokenVerified finds a
            // preselected account and opens the simple dialog. Without a record, the selection is
            // set to null so a choice left over from an earlier link is not reused.
            if (intent.hasExtra("guest_token")) {
                val guestRecord =
                    intent.getSerializableExtra("guest_info") as GuestWifiRecordBean?
                if (guestRecord != null) {
                    val guestAccount = WifiScanResultBean.WifiAccount()
                    guestAccount.id = guestRecord.id
                    guestAccount.account = guestRecord.account
                    guestAccount.mobile = guestRecord.mobile
                    guestAccount.reason = guestRecord.reason
                    guestWifiViewModel.selectedGuestAccount = guestAccount
                } else {
                    guestWifiViewModel.selectedGuestAccount = null
                }
                guestWifiViewModel.verifyToken(intent.getStringExtra("guest_token"))
            } else if (intent.data.toString().contains("miren")) {
                val uri = intent.data
                if (uri != null) {
                    val action = uri.getQueryParameter("action")
                    val params = uri.getQueryParameter("params")
                    val callback = uri.getQueryParameter("callback")
                    if ("cas" == action && !TextUtils.isEmpty(params)) {
                        val componentName = ComponentName(
                            TopGoApplication.instance.packageName,
                            "com.bytedance.topgo.activity.MiScanLoginConfirmActivity"
                        )
                        val launchIntent = Intent().apply {
                            component = componentName
                            putExtra("token", params)
                            putExtra("from_page", "app_scheme")
                            if (!TextUtils.isEmpty(callback)) {
                                putExtra("callback", callback)
                            }
                        }
                        startActivity(launchIntent)
                    }
                }
            } else if (intent.data.toString().contains("vpn/connect")) {
                val uri = intent.data
                if (uri != null) {
                    // Every query parameter with a non-null value is copied into a mutable map, so
                    // the token can be taken out before the remaining parameters are passed to
                    // verifySign.
                    val params = HashMap<String, String>()
                    for (key in uri.queryParameterNames) {
                        val value = uri.getQueryParameter(key)
                        if (value != null) {
                            params[key] = value
                        }
                    }
                    // Only action=true goes on to signature checking. Any other action value, or
                    // no action at all, turns the home VPN switch off after 500 ms.
                    if ("true" == params["action"]) {
                        val token = params["token"]
                        val ts = params["ts"]
                        // A missing or empty ts becomes 0. A non-numeric ts makes parseLong throw,
                        // and the outer catch logs it, so nothing else happens for that link.
                        val timestamp = if (TextUtils.isEmpty(ts)) 0L else java.lang.Long.parseLong(ts!!)
                        // the signature covers every parameter except the token itself
                        params.remove("token")

                        // A link without a token gives null. Because the check below compares
                        // against Boolean.TRUE, null is handled like a failed signature.
                        val verifySuccess: Boolean? = if (token != null) {
                            SecurityUtils.verifySign(token, timestamp, params)
                        } else {
                            null
                        }

                        // source stays a local var while the isVpnOpen flag is added, and it is
                        // published to sourceRef only after that step.
                        var source = params["source"]
                        val sourceRef = Ref.ObjectRef<String?>()
                        if (java.lang.Boolean.TRUE == verifySuccess) {
                            // This delayed copy reaches a home fragment that is not attached yet,
                            // as on a cold start from onCreate. The immediate call below covers a
                            // fragment that is already shown. The runnable holds source by
                            // reference, so after 500 ms it sees the value with isVpnOpen already
                            // appended.
                            ThreadUtils.postDelayed(RunnableDispatcher(9, this, sourceRef), 500)
                            // Example: source "/page?x=1" is decoded, parsed and rebuilt as
                            // "/page?x=1&isVpnOpen=true". If parsing throws, the fallback joins
                            // with "&" when a "?" is already present and with "?" otherwise, so
                            // "/page" becomes "/page?isVpnOpen=true".
                            if (!TextUtils.isEmpty(source)) {
                                source = try {
                                    Uri.parse(Uri.decode(source)).buildUpon()
                                        .appendQueryParameter("isVpnOpen", "true").build().toString()
                                } catch (e: Exception) {
                                    if (source?.contains("?") == true) {
                                        "$source&isVpnOpen=true"
                                    } else {
                                        "$source?isVpnOpen=true"
                                    }
                                }
                            }
                            sourceRef.element = source
                            // If the home fragment is already the primary navigation fragment, it
                            // gets the switch state and the redirect now. The delayed runnable
                            // posted above then sets the same values again.
                            val homeFragment = getMHomeFragment()
                            if (homeFragment != null) {
                                homeFragment.mVpnCardBinding.switchVpn.setChecked(true)
                                homeFragment.redirectSource = source
                            }
                        } else {
                            // A failed or missing signature turns the switch off after 500 ms,
                            // which also reaches a home fragment that is not yet attached when the
                            // link arrives.
                            ThreadUtils.postDelayed({
                                getMHomeFragment()?.run { mVpnCardBinding.switchVpn.setChecked(false) }
                            }, 500)
                        }
                    } else {
                        ThreadUtils.postDelayed({
                            getMHomeFragment()?.run { mVpnCardBinding.switchVpn.setChecked(false) }
                        }, 500)
                    }
                }
            } else if (intent.data.toString().contains("page/setting")) {
                // Navigation is posted 500 ms later through ThreadUtils, so it runs after the
                // current call has returned instead of while onCreate is still in progress.
                ThreadUtils.postDelayed(
                    {
                        goSettingPage()
                    }, 500
                )
            }
        } catch (e: Exception) {
            Logger.error(TAG, "perform schema err", e)
        }
    }

    /**
     * Binds the layout by hand. Each required view is looked up in turn, and missingId always
     * holds the id being checked, so a failure names the first view that is absent. Example: if
     * iv_copy and nav_host_fragment exist but rv_menu does not, the exception names rv_menu.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = LayoutInflater.from(this)
        var isVpnOn = false
        val view = inflater.inflate(R.layout.activity_main, null, false)
        val layout = view as DrawerLayout
        var missingId = R.id.iv_copy
        val ivCopy = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_copy)
        if (ivCopy != null) {
            missingId = R.id.nav_host_fragment
            if (ViewBindings.findChildViewById<FragmentContainerView>(view, R.id.nav_host_fragment) != null) {
                missingId = R.id.rv_menu
                val rvMenu = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rv_menu)
                if (rvMenu != null) {
                    missingId = R.id.tv_company
                    val tvCompany = ViewBindings.findChildViewById<TextView>(view, R.id.tv_company)
                    if (tvCompany != null) {
                        missingId = R.id.tv_email
                        val tvEmail = ViewBindings.findChildViewById<TextView>(view, R.id.tv_email)
                        if (tvEmail != null) {
                            missingId = R.id.tv_name
                            val tvName = ViewBindings.findChildViewById<TextView>(view, R.id.tv_name)
                            if (tvName != null) {
                                // The DrawerLayout is passed twice, once as the binding root and
                                // once as its drawerLayout field.
                                mBinding = ActivityMainBinding(layout, layout, ivCopy, rvMenu, tvCompany, tvEmail, tvName)
                                setContentView(layout)
                                this.mVibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                                // Registered here and unregistered in onDestroy. Sticky events
                                // already posted, such as PushTokenEvent, WsLogCollectBean and
                                // RemoveSsidEvent, are delivered when this call runs.
                                EventBus.getDefault().register(this)
                                val binding = mBinding
                                // draw behind a transparent status bar
                                window.addFlags(Int.MIN_VALUE)
                                window.clearFlags(67108864)
                                window.statusBarColor = 0
                                val drawerLayout = binding.drawerLayout
                                // The drawer's first child is the content and its second child is
                                // the menu. Unless the content is a LinearLayout, its second child
                                // gets a top padding of the status bar height, because the window
                                // now draws behind the status bar.
                                val content = drawerLayout.getChildAt(0) as ViewGroup
                                if (content !is LinearLayout && content.getChildAt(1) != null) {
                                    content.getChildAt(1).setPadding(0, ActivityUtils.getStatusBarHeight(this), 0, 0)
                                }
                                val menu: View = drawerLayout.getChildAt(1) as ViewGroup
                                drawerLayout.fitsSystemWindows = false
                                content.fitsSystemWindows = false
                                content.clipToPadding = true
                                menu.fitsSystemWindows = false
                                ActivityUtils.setStatusBarStyle(this, 0)
                                // initMenu has to run before anything that calls updateMenu.
                                // initData fills in the cached name and email before loadData
                                // sends the requests whose results replace them.
                                initMenu()
                                initData()
                                checkLookSpaDetect()
                                val isLogin = intent.getBooleanExtra("from_login", false)
                                loadData()

                                // A stored vpn_status other than -1 decides on its own: 0 means on
                                // and any other value means off. With -1, the older is_vpn_enable
                                // flag decides. Example: status 2 leaves the VPN off even when
                                // is_vpn_enable is true.
                                val vpnStatus = SettingPrefs.getVpnStatus()
                                if (vpnStatus != -1) {
                                    if (vpnStatus == 0) {
                                        isVpnOn = true
                                    }
                                } else {
                                    isVpnOn = SettingPrefs.isVpnEnable()
                                }
                                if (vpnOperator == null && isVpnOn) {
                                    initVpnOperator()
                                }
                                // The from_login extra read above is passed on, so the device
                                // report can tell a start right after login apart from a normal
                                // launch.
                                mDeviceViewModel.reportDeviceInfo(isLogin)

                                mDeviceViewModel.checkReportVpnDisconnect()
                                // The observer is attached before getConfigAndCheck, so the
                                // configuration it fetches is passed on to checkSecurityConfigs. A
                                // failed check then opens SecurityCheckActivity through the
                                // checkResult observer.
                                mSecurityConfigViewModel.securityConfigs.observe(this) {
                                    mSecurityConfigViewModel.checkSecurityConfigs(it)
                                }
                                mSecurityConfigViewModel.getConfigAndCheck()
                                startReportInternalIp()

                                // Runs near the end of onCreate. The home fragment may not be the
                                // primary navigation fragment yet, which is why the deep link
                                // branches post their work with a delay.
                                performSchema(intent)
                                WsClient.start()
                                performMiRefreshTgc()
                                performAdjustOtp()

                                // The APM configuration is requested only while APM is not set up.
                                // The result goes to performApmConfigInfo, which sets
                                // AppInitHelper.apmInited.
                                if (!AppInitHelper.apmInited) {
                                    mApmViewModel.getApmConfig { }
                                }
                                // Paired with the unregister call in onDestroy. From here on,
                                // onConnected and onDisconnected update the home fragment.
                                NetworkUtils.registerNetworkStatusChangedListener(this)
                                refreshActivateCorp()
                                checkPerformLoopDisasterTolerance()

                                StartupTask.execute(null)
                                return
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the nested lookups above returned null. missingId then still
        // holds the id of that view.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Registers every LiveData observer with this activity as the lifecycle owner and returns
     * mViewModel to the base class. Each stream is sent to the perform* or on* handler of the same
     * topic.
     */
    override fun initViewModel(): HomeViewModel {
        // Account highlighting depends on the stored tenant configuration, so the menu is rebuilt
        // each time user info arrives. A non-null user info also starts saveUserInfo, which writes
        // the stored OTP secret to the database again.
        mViewModel.userInfo.observe(this) { info: UserInfo? ->
            val setting = mViewModel.settingInfo.value as VpnSettingBean?
            updateMenuHighLight(setting != null && setting.isUpdate)
            getMHomeFragment()?.updateUserInfo(info)
            if (info != null) {
                saveUserInfo(info, null, null)
            }
        }
        guestWifiViewModel.tokenVerifyResult.observe(this, ::onTokenVerified)
        // The employee Wi-Fi setting is copied into the guest view model before it is applied.
        // onTokenVerified and onReceiveRemoveSsidEvent later read the setting from
        // employeeWifiViewModel.
        employeeWifiViewModel.wifiSetting.observe(this) { wifiSetting ->
            guestWifiViewModel.wifiSetting.value = wifiSetting
            performWifiSetting(wifiSetting!!)
        }
        // On code 0, authSuccess is set on the input dialog even when that dialog is no longer
        // visible. Only the visible dialogs are dismissed. Any other code is passed to the view
        // model's common message handling.
        guestWifiViewModel.authResponse.observe(this) { response ->
            if (response.code == 0) {
                val inputDialog = guestInputDialog
                if (inputDialog != null) {
                    inputDialog.authSuccess = true
                }
                if (inputDialog != null && inputDialog.isVisible) {
                    guestInputDialog?.dismiss()
                }
                val chooseDialog = guestChooseDialog
                if (chooseDialog != null && chooseDialog.isVisible) {
                    guestChooseDialog?.dismiss()
                }
                ToastUtils.showToast(0, getString(R.string.guest_wifi_auth_success))
            } else {
                mViewModel.handleCommonMessage(guestWifiViewModel.authResponse.value as BaseResponse<*>?)
            }
        }
        mViewModel.settingAndOtpTime.observe(this, ::onRefreshSettingAndOtpTime)
        mApmViewModel.apmConfigInfo.observe(this, ::performApmConfigInfo)
        mDeviceViewModel.uploadLogResult.observe(this, ::performLogCollectResult)
        mMfaPushViewModel.mfaPushInfo.observe(this) { MfaPushInfoReference(this).invoke(it) }
        // A null result or one without failures does nothing. Any failed check opens
        // SecurityCheckActivity.
        mSecurityConfigViewModel.checkResult.observe(this) {
            if (it != null && it.hasFailed()) startActivity(Intent(this, SecurityCheckActivity::class.java))
        }
        employeeWifiViewModel.applyCertResult.observe(this, ::performApplyCertResult)
        mViewModel.otpInfo.observe(this, ::performDefaultOtp)
        mViewModel.tenantConfigInfo.observe(this, ::performTenantConfig)
        sdkConfigViewModel.sdkConfigInfo.observe(this, ::performSdkConfigInfo)
        spaViewModel.mCurrentKnockDetectResp.observe(this, ::performSpaDetect)
        spaViewModel.authKnockResp.observe(this, ::performSpaAuth)
        mAgreementViewModel.signAgreementInfo.observe(this, ::performResignAgreement)
        mAgreementViewModel.signAgreementResult.observe(this, ::performSignResult)
        mActivateViewModel.pingResult.observe(this) { s: ActivateInfoBean ->
            updateActivateInfo(s)
        }
        mCastViewModel.castConfigBean.observe(this) { config: CastConfigBean ->
            performCastConfig(config)
        }
        mViewModel.flagResultBean.observe(this, ::performFlagResultConfig)
        mDeviceViewModel.ticketSettingBean.observe(this) { bean: DeviceTicketSettingBean? ->
            getMHomeFragment()?.handleDeviceTicket(bean)
        }
        return mViewModel
    }

    /**
     * Does nothing for a null bean. The availability block persists its enable flag, and it
     * configures and starts the APM event cache only when interval and maxReport are both present
     * and enable is true.
     */
    private fun performApmConfigInfo(apmConfigBean: ApmConfigBean?) {
        if (apmConfigBean != null) {
            val apmplus = apmConfigBean.apmplus
            if (apmplus != null && apmplus.enable) {
                if (!AppInitHelper.apmInited) {
                    Logger.info("ApmInitHelper", "init apm")
                    Logger.debug("ApmInitHandlerImpl")
                    AppInitHelper.apmInited = true
                }
            }
        }
        if (apmConfigBean != null) {
            val apmplus = apmConfigBean.apmplus
            if (apmplus != null && apmplus.enable) {
                if (!AppInitHelper.apmInited) {
                    Logger.info("ApmInitHelper", "init apm")
                    Logger.debug("ApmInitHandlerImpl")
                    AppInitHelper.apmInited = true
                }
            }
            val availability = apmConfigBean.availability
            if (availability != null) {
                // The enable flag is stored even when interval or maxReport is missing, but in
                // that case AppState.apmAvailabilityEnabled is left unchanged.
                PreferenceStore.get(4, "Global").putBoolean("apm_availability_enable", availability.enable)
                val interval = availability.interval
                if (interval != null) {
                    val reportInterval = interval.toInt()
                    val maxReport = availability.maxReport
                    if (maxReport != null) {
                        val maxReportCount = maxReport.toInt()
                        AppState.apmAvailabilityEnabled = availability.enable
                        if (AppState.apmAvailabilityEnabled) {
                            Logger.info("ApmEventCacheStore", "init")
                            ApmEventCacheStore.reportInterval = reportInterval
                            ApmEventCacheStore.maxReport = maxReportCount
                            Logger.info("ApmEventCacheStore", "startWriteService")
                            // The cache writer runs on the store's own executor before startReport
                            // is called, so reporting starts with the interval and maximum set
                            // just above.
                            ApmEventCacheStore.executor.execute {
                                ApmEventCacheStore.writeCache()
                            }
                            ApmEventCacheStore.startReport()
                        }
                    }
                }
            }
        }
    }

    /**
     * The tenant configuration is always stored, even when it is null, because getAccountHighLight
     * reads it back from tenant_config. The menu is rebuilt at the end so that a new
     * passwordDisable value takes effect.
     */
    private fun performTenantConfig(tenantConfig: TenantConfigBean?) {
        PreferenceStore.getInstance().putObject(tenantConfig, "tenant_config")
        if (tenantConfig != null) {
            val signingConfig = tenantConfig.signingConfig
            if (signingConfig != null) {
                val httpSignKV = mHttpSignKV
                // The signing configuration is prepared, set in memory and then saved as JSON. If
                // serialization fails, the error is only logged and the in-memory configuration
                // stays in effect for the current run.
                SignConfigStore.prepare(signingConfig)
                httpSignKV.config = signingConfig
                try {
                    val json = TopGoApplication.getGson().toJson(signingConfig)
                    httpSignKV.storage.encode("http_sign_config", json.toString())
                } catch (e: Throwable) {
                    Logger.error("http_sign_config", "saveHttpSignConfig error", e)
                }
            }
        }

        val setting = mViewModel.settingInfo.value as VpnSettingBean?
        updateMenuHighLight(setting != null && setting.isUpdate)
    }

    private fun performLogCollectResult(performLogCollect: UploadLogResultBean?) {
        if (performLogCollect != null) {
            mDeviceViewModel.reportLogCollectResult(performLogCollect)
        }
    }

    /**
     * needVerify is always stored first. An empty URL clears the stored OTP and deletes the
     * database rows. Otherwise the clock offset is refreshed, and the secret is saved again only
     * when the URL has changed.
     */
    private fun performDefaultOtp(resultBean: LoginResult) {
        val otpSp = mOtpSp
        otpSp.kv.encode(otpSp.keyNeedVerify, resultBean.needVerify)
        if (TextUtils.isEmpty(resultBean.url)) {
            PreferenceStore.getInstance().putString("otp", "")
            mViewModel.viewModelScope.launch {
                delOtpDbData()
            }
        } else {
            val oldOtpUrl = PreferenceStore.getInstance().getString("otp", "")
            // The offset is the server's time in milliseconds minus the local clock. Example:
            // timestamp 1000 s and a local time of 999,500 ms give timeDiff = 1,000,000 − 999,500
            // = 500 ms. The value is also written to multi_process_kv so other processes can read
            // it.
            HomeViewModel.timeDiff = resultBean.timestamp * 1000L - System.currentTimeMillis()
            Logger.info(TAG, "performDefaultOtp timeDiff=${HomeViewModel.timeDiff}")
            MMKV.mmkvWithID("multi_process_kv").encode("otp_time_diff", HomeViewModel.timeDiff)
            // When the URL changes, the old rows are deleted only if an old URL existed. Then
            // saveLocalOtp writes the new secret in the background, and its callback refreshes the
            // OTP layout on the UI thread.
            if (oldOtpUrl != resultBean.url) {
                PreferenceStore.getInstance().putString("otp", resultBean.url)
                if (!TextUtils.isEmpty(oldOtpUrl)) {
                    delOtpDbData()
                }
                saveLocalOtp(Callback {
                    runOnUiThread { getMHomeFragment()?.refreshOtpLayout() }
                })
            }
        }

        // The OTP card is removed only when there is no stored URL, no custom OTP and no pending
        // verification. Otherwise a saved expand state of -1 uses the default, 1 collapses the
        // card, and any other value expands it.
        if (TextUtils.isEmpty(PreferenceStore.getInstance().getString("otp", "")) &&
            mViewModel.getCustomOtpCount() <= 0 && !resultBean.needVerify
        ) {
            val mHomeFragment = getMHomeFragment()
            if (mHomeFragment != null) {
                val binding = mHomeFragment.mBinding
                binding.layoutHome.removeView(binding.layoutOtp)
                return
            }
        } else {
            val mHomeFragment = getMHomeFragment()
            if (mHomeFragment != null) {
                val otpExpandState = mHomeFragment.otpExpandState
                if (otpExpandState != -1) {
                    mHomeFragment.setOtpExpanded(otpExpandState != 1)
                } else {
                    mHomeFragment.setOtpExpanded(mHomeFragment.otpExpandedDefault)
                }
            }
            getMHomeFragment()?.refreshOtpLayout()
        }
    }

    /**
     * Only a flag whose pair is (true, true) hides feedback. For the three activation codes that
     * list feedback in the drawer, the menu is rebuilt without it and the toolbox list is
     * refreshed.
     */
    private fun performFlagResultConfig(results: FlagResultListBean?) {
        if (results != null) {
            val flags = results.results
            if (flags != null) {
                for (flag in flags) {
                    val feedbackFlagAndHidden: Pair<Boolean, Boolean> = flag.isFeedbackFlagAndHidden
                    if (feedbackFlagAndHidden.first && feedbackFlagAndHidden.second) {
                        mViewModel.hiddenFeedback = true
                        val org = PreferenceStore.getInstance().getGlobalString("activate_code")!!
                            .lowercase(Locale.ROOT)
                        if (org == "bytedance" || org == "douyin" || org == "tiktok") {
                            val setting = mViewModel.settingInfo.value as VpnSettingBean?
                            updateMenu(
                                getAccountHighLight(PreferenceStore.getInstance().getBoolean("use_start_password")),
                                setting != null && setting.isUpdate
                            )
                            val list = mViewModel.labList.value
                            if (list != null) {
                                getMHomeFragment()?.updateToolboxList(list)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The HTTP Date header of the settings response gives the server's time, which updates the
     * same offset that performDefaultOtp sets. A missing body returns after that sync. Code 0
     * applies the settings, and any other code goes through handleNetworkError.
     */
    private fun onRefreshSettingAndOtpTime(it: Response<BaseResponse<VpnSettingBean>>?) {
        if (it == null) return
        val netdate: Date? = it.headers().getDate("date")
        Logger.info(TAG, "onRefreshSettingAndOtpTime netdate == " + netdate)
        if (netdate != null) {
            HomeViewModel.timeDiff = netdate.time - System.currentTimeMillis()
            Logger.info(
                TAG,
                "onRefreshSettingAndOtpTime timeDiff == ${HomeViewModel.timeDiff}"
            )
            MMKV.mmkvWithID("multi_process_kv").encode("otp_time_diff", HomeViewModel.timeDiff)
        }
        val data = it.body() ?: return
        if (data.code == 0) {
            mViewModel.settingInfo.value = data.data
            performSettingInfo(data.data)
        } else {
            mViewModel.handleNetworkError(
                ActionError(data.code, data.message, data.action),
                null,
                true
            )
        }
    }

    /**
     * The company name is set to an empty string for null settings. setIsNeedUpdate runs before
     * the null check and handles null by doing nothing.
     */
    private fun performSettingInfo(it: VpnSettingBean?) {
        Logger.info(TAG, "performSettingInfo=${TopGoApplication.getGson().toJson(it)}")
        mBinding.tvCompany.text = it?.tenantName ?: ""
        setIsNeedUpdate(it)
        if (it == null) return
        PreferenceStore.getInstance().putObject(it.serverVersion, "server_version")
        mViewModel.vpnSplitOnly = it.vpnSplitOnly
        if (!TextUtils.isEmpty(it.vpnDomain)) {
            PreferenceStore.getInstance().putString("vpn_domain", it.vpnDomain)
            val vpnDomain = it.vpnDomain
            try {
                MMKV.mmkvWithID("vpn_selected").encode("vpn_domain", vpnDomain)
            } catch (e: Exception) {
                Logger.error(TAG, "failed to saveDomain$vpnDomain", e)
            }
        }

        // A vpnStatus other than -1 is stored and is pushed to the LiveData only when it differs
        // from both the stored and the current value. Status 0 creates the VPN operator. With -1,
        // the stored -1 makes the next onCreate fall back to is_vpn_enable, which is written here.
        val vpnStatus = it.vpnStatus
        if (vpnStatus != -1) {
            val oldAccountVpnStatus = SettingPrefs.getVpnStatus()
            MMKV.mmkvWithID("setting_pfs").encode("vpn_status", it.vpnStatus)
            if (oldAccountVpnStatus != it.vpnStatus) {
                val current = mViewModel.vpnStatus.value as Int?
                if (current == null || current != it.vpnStatus) {
                    mViewModel.vpnStatus.value = it.vpnStatus
                }
            }
            if (it.vpnStatus == 0) {
                initVpnOperator()
            }
        } else {
            MMKV.mmkvWithID("setting_pfs").encode("vpn_status", vpnStatus)
            val oldVpnEnable = SettingPrefs.isVpnEnable()
            SettingPrefs.putBoolean("is_vpn_enable", it.vpnEnable)
            if (oldVpnEnable != it.vpnEnable && mViewModel.vpnEnable.value != it.vpnEnable) {
                mViewModel.vpnEnable.value = it.vpnEnable
            }
            if (it.vpnEnable) {
                initVpnOperator()
            }
        }

        // An explicit broadcast to the app widget provider, with key_is_otp_on set to false.
        val context: Context? = TopGoApplication.instance
        if (context != null) {
            val intent = Intent(context, CorpLinkAppWidgetProvider::class.java)
            intent.putExtra("key_is_otp_on", false)
            context.sendBroadcast(intent)
        }

        // A changed interval is saved, the running timer is cleared and a new timer is started.
        // Example: 60 gives node detection every 60 s. A new value of 0 or less leaves no timer
        // running, because startRequestVpnListTimer returns at once.
        val oldRefreshDuration = VpnPreferences.getVpnListRefreshDuration()
        Logger.debug(TAG)
        if (it.vpnListRefreshDuration != oldRefreshDuration) {
            val refreshDuration = it.vpnListRefreshDuration
            try {
                MMKV.mmkvWithID("vpn_selected").encode("vpn_list_refresh_duration", refreshDuration)
            } catch (e: Exception) {
                Logger.error(TAG, "failed to saveVpnListRefreshDuration $refreshDuration", e)
            }
            handler.removeCallbacksAndMessages(null)
            startRequestVpnListTimer(it.vpnListRefreshDuration)
        }

        val vpnAutoConfig = it.vpnAutoConfig
        if (vpnAutoConfig != null) {
            VpnLocationPingManager.run {
                setDelayStableEnable(vpnAutoConfig.enableNotRefreshConfigWhenConnecting)
                setCacheEnable(vpnAutoConfig.enableNodeCache)
                setNotifyEnable(vpnAutoConfig.enablePopUpNotifier)
                setNotifyThreshold(vpnAutoConfig.popUpThresholdMinValue)
                setNotifyThresholdPercent(vpnAutoConfig.popUpThresholdMinPercent)
                setPopUpFrequency(vpnAutoConfig.popUpFrequency)
            }
        }

        val vpnListConfig = it.vpnListConfig
        if (vpnListConfig != null) {
            MMKV.mmkvWithID("vpn_selected").encode("vpn_list_sort_by", vpnListConfig.orderBy)
        }

        Logger.info(TAG, "vpnUdpTestEnabled = ${it.vpnUdpTestEnabled}")
        MMKV.mmkvWithID("vpn_config").encode("vpn_udp_test_enabled", it.vpnUdpTestEnabled)

        val vpnStableConfig = it.vpnStableConfig
        if (vpnStableConfig != null) {
            MMKV.mmkvWithID("vpn_config").encode("vpn_delay_metric_high", vpnStableConfig.vpnDelayMetricHigh)
            MMKV.mmkvWithID("vpn_config").encode("vpn_delay_metric_low", vpnStableConfig.vpnDelayMetricLow)
            MMKV.mmkvWithID("vpn_config").encode("active_report_enable", vpnStableConfig.activeReportEnable)
            MMKV.mmkvWithID("vpn_config").encode("vpn_tips_enable", vpnStableConfig.vpnTipEnable)
        }

        // Fetches the agreement list. The result arrives at performResignAgreement, which shows
        // the signing dialog.
        if (it.mustResign) {
            reqSignAgreement()
        }
    }

    /**
     * Saves the secret on the IO dispatcher and then refreshes the OTP card on the main thread.
     * Because it runs in viewModelScope, it is cancelled when the home view model is cleared.
     */
    fun performAdjustOtp() {
        mViewModel.viewModelScope.launch {
            withContext(Dispatchers.IO) {
                saveOtp2Db()
            }
            withContext(Dispatchers.Main) {
                getMHomeFragment()?.refreshOtpLayout()
            }
        }
    }

    private fun performResignAgreement(
        bean: AgreementBean
    ) {
        // Any earlier agreement dialog is dismissed first so that only one is shown. If the link
        // or the keys are missing, nothing is shown.
        mSignAgreementDialog?.dismiss()
        val allProtocolLink = bean.allProtocolLink
        val allProtocolKeys = bean.allProtocolKeys
        if (allProtocolLink == null || allProtocolKeys == null) return
        mSignAgreementDialog = DialogUtils.showProtocolDialog(
            this@MainActivity,
            getString(R.string.privacy_protocol_prefix) + allProtocolLink + getString(R.string.privacy_protocol_suffix),
            getString(R.string.privacy_read_tips),
            getString(R.string.wifi_permission_agree),
            null,
            {
                // Agreeing shows the loading dialog and signs the keys. performSignResult hides
                // the loading dialog and closes this dialog whatever the result is.
                showLoadingDialog()
                mAgreementViewModel.signAgreement(allProtocolKeys, true)
            },
            { }
        )
    }

    private fun performSignResult(it: CommonStringResultBean?) {
        hideLoadingDialog()
        mSignAgreementDialog?.dismiss()
    }

    /**
     * When detection is enabled and the response code is not 10110710, the detection loop starts.
     * Without a stored auth code, the knock page opens; otherwise the stored code is tried, and
     * its result arrives at performSpaAuth.
     */
    private fun performSpaDetect(it: KnockBean.response) {
        val data = it.data
        if (data != null && data.enable && 10110710 != it.code) {
            SpaDetectHelper.startLoop()
            val authCode: String? =
                MMKV.mmkvWithID("spa").decodeString("key_spa_auth_code", "")
            if (TextUtils.isEmpty(authCode)) {
                val intent = Intent(this@MainActivity, SpaKnockActivity::class.java)
                intent.putExtra("from_page", "page_main")
                startActivity(intent)
                return
            }
            if (authCode != null) {
                spaViewModel.tryAuthSpa(authCode)
            }
        }
    }

    /**
     * Any non-zero auth response clears the stored code and reopens the knock page, so the next
     * detection has no code to try.
     */
    private fun performSpaAuth(it: KnockBean.response?) {
        if (it != null && it.code != 0) {
            mSpaKV.setAuthCode("")
            val intent = Intent(this@MainActivity, SpaKnockActivity::class.java)
            intent.putExtra("from_page", "page_main")
            startActivity(intent)
        }
    }

    private fun refreshActivateCorp() {
        val activateCode = PreferenceStore.getInstance().getGlobalString("activate_code")
        if (activateCode == null || activateCode.isEmpty()) return
        if (activateCode.startsWith("http://") || activateCode.startsWith("https://")) {
            return
        }
        mActivateViewModel.match(activateCode, false, false)
    }

    /**
     * Runs an immediate detection and a checker 10 s later, but only when the stored activation
     * enables this. It is called from onCreate and again from updateActivateInfo after the flags
     * are rewritten.
     */
    private fun checkLookSpaDetect() {
        if (PreferenceStore.getInstance().getGlobalBoolean("activate_spa_enable")) {
            ThreadUtils.postDelayed({
                SpaDetectChecker.check()
            }, 10000)
            spaViewModel.tryDetectSpa()
        }
    }

    /**
     * The backup domain loop starts only when it is enabled and a backup domain is stored.
     */
    private fun checkPerformLoopDisasterTolerance() {
        val enable = PreferenceStore.getInstance().getGlobalBoolean("activate_enable_backup_domain")
        val backupDomain = AppUtils.getBackupDomain()
        if (enable) {
            if (backupDomain!!.isNotEmpty()) {
                DisasterToleranceManager.startLoopCheck()
            }
        }
    }

    /**
     * The copy icon copies the email shown in the drawer. Menu clicks go to navigateToPage, whose
     * cases 0 to 5 match the numbers passed to the HomeMenuItem entries in updateMenu.
     */
    private fun initMenu() {
        mBinding.ivCopy.setOnClickListener {
            ToastUtils.showToast(0, getString(R.string.home_drawer_copy_email))
            copyContentToClipboard(mBinding.tvEmail.text.toString())
        }
        adapter = HomeMenuAdapter()
        adapter?.setOnItemClickedListener(Callback { position ->
            navigateToPage(position as Int)
        })
        mBinding.rvMenu.adapter = adapter
    }

    /**
     * Case 5, feedback, appears only in the longer menu list that updateMenu builds for three
     * activation codes. Numbers with no case do nothing.
     */
    private fun navigateToPage(position: Int) {
        when (position) {
            0 -> startActivity(Intent(this, AccountSecurityActivity::class.java))
            1 -> {
                val intent = Intent(this, CommonWebviewActivity::class.java)
                intent.putExtra("title", getString(R.string.home_drawer_menu_item_help))
                intent.putExtra("url", AppUtils.getBaseUrl() + "/h5/help/")
                intent.putExtra("from_splash", false)
                startActivity(intent)
            }
            2 -> startActivity(Intent(this, AuthPermissionActivity::class.java))
            3 -> startActivity(Intent(this, AboutActivity::class.java))
            4 -> goSettingPage()
            5 -> startActivity(Intent(this, FeedbackActivity::class.java))
        }
    }

    /**
     * Account highlighting is switched off when the stored tenant configuration disables
     * passwords; see getAccountHighLight.
     */
    private fun updateMenuHighLight(updateMenuHighLight: Boolean) {
        updateMenu(
            getAccountHighLight(PreferenceStore.getInstance().getBoolean("use_start_password")),
            updateMenuHighLight
        )
    }

    /**
     * Called from onCreate and again on each DisasterReloadEvent. Every request here delivers its
     * result to an observer registered in initViewModel.
     */
    private fun loadData() {
        isVibrateOn = SettingPrefs.getBoolean("is_vibrate_on", false)
        mViewModel.requestUserInfo()
        mViewModel.requestLabList()
        mViewModel.getApps()
        employeeWifiViewModel.getWifiSetting()
        mViewModel.getOtp()
        mMfaPushViewModel.requestMfaPushInfo()
        mViewModel.getTenantConfig()
        sdkConfigViewModel.getSdkConfig()
        mCastViewModel.getCastConfig()
        mViewModel.getFeatureFlagConfig()
    }

    /**
     * Shows the cached name and email before requestUserInfo returns, and hides the copy icon when
     * there is no email. A stored refresh interval above 0 starts the VPN list timer right away.
     */
    private fun initData() {
        val name = PreferenceStore.getInstance().getString("ur_full", null)
        val email = PreferenceStore.getInstance().getString("ur_email", null)
        mBinding.run {
            tvName.text = name
            tvEmail.text = email
            ivCopy.visibility = if (TextUtils.isEmpty(email)) View.GONE else View.VISIBLE
        }

        val vpnListRefreshDuration = VpnPreferences.getVpnListRefreshDuration()
        if (vpnListRefreshDuration > 0) {
            startRequestVpnListTimer(vpnListRefreshDuration)
        }
    }

    /**
     * Uses the navigation action from the home destination to settings, then closes the drawer
     * without animation.
     */
    private fun goSettingPage() {
        val directions =
            ActionOnlyNavDirections(R.id.action_nav_home_to_nav_setting)
        findNavController(R.id.nav_host_fragment).navigate(directions)
        mBinding.drawerLayout.closeDrawer(8388611, false)
    }

    /**
     * Rebuilds the whole menu on each call. The account entry carries the account highlight and
     * the about entry carries the update highlight. The activation code, lowercased, decides
     * whether feedback is added as the third entry.
     */
    private fun updateMenu(accountHighLight: Boolean, updateHighLight: Boolean) {
        val mMenuAccount = HomeMenuItem(
            getString(R.string.home_drawer_menu_item_account),
            R.drawable.ic_menu_account,
            0,
            accountHighLight
        )
        val mMenuHelp = HomeMenuItem(
            getString(R.string.home_drawer_menu_item_help),
            R.drawable.ic_menu_help,
            1
        )
        val mMenuAuthPermission = HomeMenuItem(
            getString(R.string.authorize_title),
            R.drawable.ic_menu_auth,
            2
        )
        val mMenuAbout = HomeMenuItem(
            getString(R.string.home_drawer_menu_item_about, getString(R.string.app_name)),
            R.drawable.ic_menu_about,
            3,
            updateHighLight
        )
        val mMenuSetting = HomeMenuItem(
            getString(R.string.home_drawer_menu_item_setting),
            R.drawable.ic_menu_setting,
            4
        )
        val mMenuFeedback = HomeMenuItem(
            getString(R.string.about_item_feedback),
            R.drawable.ic_menu_feedback,
            5
        )

        val org = PreferenceStore.getInstance().getGlobalString("activate_code")!!.lowercase(Locale.ROOT)
        if (org == "bytedance" || org == "douyin" || org == "tiktok") {
            adapter?.submitList(
                listOf(
                    mMenuAccount, mMenuHelp, mMenuFeedback, mMenuAuthPermission, mMenuAbout, mMenuSetting
                )
            )
        } else {
            adapter?.submitList(
                listOf(
                    mMenuAccount, mMenuHelp, mMenuAuthPermission, mMenuAbout, mMenuSetting
                )
            )
        }
    }

    /**
     * Without an available update, any downloaded package directory is deleted. A forced upgrade
     * always shows a dialog that cannot be cancelled. Otherwise a dialog is shown only for a
     * strong update that was not already dismissed today.
     */
    private fun setIsNeedUpdate(vpnSettingBean: VpnSettingBean?) {
        if (vpnSettingBean != null) {
            if (!vpnSettingBean.isUpdate) {
                val upgradeDir = UpgradeVersionService.getDownloadDir(this)
                if (upgradeDir.exists()) {
                    MiscUtils.deleteDir(upgradeDir)
                }
            }
            updateMenuHighLight(vpnSettingBean.isUpdate)
            if (!vpnSettingBean.isMustUpgrade) {
                if (!vpnSettingBean.isUpdate || !vpnSettingBean.isStrong) return
                val versionStr: String? = vpnSettingBean.versionStr
                if (AppState.isUpgradeIgnoredToday) return
                val preference = MMKV.mmkvWithID("upgrade.xml")
                val time: String? = preference.getString("date", null)
                val oldVersionStr: String? = preference.getString("version", null)
                Logger.debug("UpgradePreference")
                // A recorded version that is not empty and differs from the current one clears the
                // flag. Otherwise a recorded date equal to today's yyyyMMdd string marks the
                // update as ignored for today and returns without a dialog.
                if (!TextUtils.isEmpty(oldVersionStr) && oldVersionStr != versionStr) {
                    AppState.isUpgradeIgnoredToday = false
                } else {
                    if (SimpleDateFormat("yyyyMMdd").format(Date()) == time) {
                        AppState.isUpgradeIgnoredToday = true
                        return
                    }
                    AppState.isUpgradeIgnoredToday = false
                }
            }
            val title: String = getString(R.string.upgrade_title)
            val info: String = vpnSettingBean.info
            val sure_title: String = getString(R.string.upgrade_confirm)
            val cancel_title: String = getString(R.string.upgrade_cancel)
            showUpgradeDialog(
                vpnSettingBean, title, info, sure_title, cancel_title, !vpnSettingBean.isMustUpgrade
            )
        }
    }

    private fun jumpChooseCountryCode() {
        val intent = Intent(this, LoginV2CountryCodeActivity::class.java)
        startActivityForResult(intent, 1002)
    }

    /**
     * Returns at once when an upgrade dialog already exists. Both buttons record the prompt for
     * this version, and confirming also starts installApk.
     */
    private fun showUpgradeDialog(
        versionInfo: VpnSettingBean,
        title: String,
        info: String,
        sure_title: String,
        cancel_title: String,
        allowCancel: Boolean
    ) {
        if (upgradeDialog != null) return
        upgradeDialog = DialogUtils.showDialog(
            this@MainActivity,
            info,
            2,
            title,
            sure_title,
            if (allowCancel) cancel_title else null,
            allowCancel,
            false,
            0,
            0,
            { _, _ ->
                AppState.recordUpgradePrompt(versionInfo.versionStr)
                installApk(versionInfo)
            },
            { _, _ ->
                AppState.recordUpgradePrompt(versionInfo.versionStr)
            }
        )
    }

    /**
     * A link that arrives while the activity exists is routed the same way as in onCreate, and
     * pending MFA push requests are fetched again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        performSchema(intent)
        mMfaPushViewModel.requestMfaPushInfo()
    }

    private fun reportPushToken(token: String) {
        mDeviceViewModel.reportDeviceToken(token)
    }

    private fun reqSignAgreement() {
        mAgreementViewModel.getSignAgreementList()
    }

    private fun showNotificationPermissionDialog() {
        DialogUtils.showTipDialog(
            this@MainActivity,
            getString(R.string.mfa_push_permission_tips),
            getString(R.string.mfa_push_permission_title),
            getString(R.string.mfa_push_permission_open),
            false
        ) { _, _ ->
            NotificationUtils.openNotificationSettings(this@MainActivity)
        }
    }

    /**
     * When needSelect is true, only accounts with a non-empty mobile can be chosen. With no input
     * types, or with a preselected account, the simple dialog opens. With input types, the choose
     * dialog opens if any account qualifies and the input dialog opens if none does. An empty
     * input type list also gives the simple dialog.
     */
    private fun onTokenVerified(resultBean: WifiScanResultBean) {
        val allowedChooseList: MutableList<WifiScanResultBean.WifiAccount> = ArrayList()
        if (resultBean.needSelect == true) {
            val accounts = resultBean.accounts
            if (accounts != null) {
                for (accountBean in accounts) {
                    val mobile = accountBean.mobile
                    if (mobile != null && mobile.isNotEmpty()) {
                        allowedChooseList.add(accountBean)
                    }
                }
            }
        }
        val wifiSetting =
            employeeWifiViewModel.wifiSetting.value as WifiSettingBean?
        val guestAuthInputTypes = wifiSetting?.guestSetting?.inputTypes
        if (guestAuthInputTypes != null) {
            if (guestWifiViewModel.selectedGuestAccount != null) {
                GuestWifiDialog(this, 0)
                    .show(supportFragmentManager, "GuestWifiSimple")
            } else if (guestAuthInputTypes.isNotEmpty() && allowedChooseList.size > 0) {
                val chooseDialog = GuestWifiDialog(this, 2)
                chooseDialog.setOnDialogListener(object : GuestWifiDialog.OnDialogListener {
                    override fun onDismiss() {
                        chooseDialog.dismiss()
                        guestChooseDialog = null
                    }
                })
                chooseDialog.show(supportFragmentManager, "GuestWifiChoose")
                guestChooseDialog = chooseDialog
            } else if (guestAuthInputTypes.isNotEmpty()) {
                val inputDialog = GuestWifiDialog(this, 1)
                // The input dialog opens without a close button. Its country code click starts the
                // picker with request 1002, and onActivityResult sends the picked code back to
                // this dialog.
                inputDialog.showClose = false
                inputDialog.show(supportFragmentManager, "GuestWifiInput")
                guestInputDialog = inputDialog
                inputDialog.onCountryCodeClick = Callback {
                    jumpChooseCountryCode()
                }
            } else {
                GuestWifiDialog(this, 0)
                    .show(supportFragmentManager, "GuestWifiSimple")
            }
        } else {
            GuestWifiDialog(this, 0)
                .show(supportFragmentManager, "GuestWifiSimple")
        }
    }

    /**
     * The setting is stored as guest_wifi_setting. For an employee status of 0 with eap-tls
     * support and no stored certificate, a certificate is requested, and the outcome arrives at
     * performApplyCertResult.
     */
    private fun performWifiSetting(wifiSetting: WifiSettingBean) {
        Logger.debug(TAG)
        PreferenceStore.getInstance().putObject(wifiSetting, "guest_wifi_setting")

        val employeeSetting = wifiSetting.employeeSetting
        if (employeeSetting != null) {
            employeeWifiViewModel.saveCsrInfo(employeeSetting)

            if (employeeSetting.status == 0) {
                val supportAuthTypes = employeeSetting.supportAuthTypes
                if (supportAuthTypes != null && supportAuthTypes.contains("eap-tls")) {
                    if (mCertRequestSp.getCert().isNullOrEmpty()) {
                        employeeWifiViewModel.applyCert(false)
                    }
                }
            }
        }

        guestWifiViewModel.requestHasAppliedCert()
        getMHomeFragment()?.refreshWifiCard()
    }

    /**
     * Each run starts node detection and then posts itself again, so the timer repeats until the
     * handler is cleared. Example: 30 repeats every 30,000 ms. A value of 0 or less starts
     * nothing.
     */
    private fun startRequestVpnListTimer(vpnListRequestDuration: Int) {
        if (vpnListRequestDuration <= 0) return
        handler.postDelayed({
            Logger.info(TAG, "refreshVpnLocation by startRequestNodeTcpPingTimer")
            vpnOperator?.requestNodeDetection()
            startRequestVpnListTimer(vpnListRequestDuration)
        }, vpnListRequestDuration * 1000L)
    }

    fun performVibrate() {
        if (!isVibrateOn) return
        // A pattern of 0 ms wait and 50 ms vibration, with repeat index -1 so it plays once.
        mVibrator?.vibrate(longArrayOf(0, 50), -1)
    }

    /**
     * Result 0 tells the Wi-Fi card that the certificate was applied, and 2 shows a busy toast.
     * Other results change nothing here.
     */
    private fun performApplyCertResult(result: Int) {
        if (result == 0) {
            getMHomeFragment()?.mBinding?.wifiCard?.onCertApplied()
        } else if (result == 2) {
            ToastUtils.showToast(0, getString(R.string.wifi_cert_config_requesting_busy1))
        }
    }

    private fun performCastConfig(castConfigBean: CastConfigBean?) {
        if (castConfigBean != null) {
            PreferenceStore.getInstance().putString("access_key", castConfigBean.accessKey)
            PreferenceStore.getInstance().putString("access_id", castConfigBean.accessId)
        }
    }

    /**
     * Push setup is marked done once. When system push is enabled but notifications are off, a
     * dialog leads to the notification settings.
     */
    private fun performSdkConfigInfo(sdkConfig: SdkConfigBean?) {
        if (sdkConfig != null && sdkConfig.systemPushEnable) {
            val pushInitState = AppInitHelper.pushInitState
            if (!pushInitState.inited) {
                Logger.info("PushInitHandlerImpl", "acme init Push")
                pushInitState.inited = true
            }
            val notificationEnabled =
                NotificationManagerCompat.from(TopGoApplication.instance)
                    .areNotificationsEnabled()
            Logger.info(TAG, "notificationEnabled = $notificationEnabled")
            if (!notificationEnabled) {
                showNotificationPermissionDialog()
            }
        }
    }

    /**
     * Stores the activation host, name and backup settings. A spa port that is not numeric is only
     * logged. A certificate without the BEGIN marker makes substring(-1) throw, which is caught,
     * so nothing is stored. The detection and backup checks then run again with the new flags.
     */
    private fun updateActivateInfo(bean: ActivateInfoBean) {
        PreferenceStore.getInstance().putGlobalString("activate_host", bean.domain)
        PreferenceStore.getInstance().putGlobalString("activate_name", bean.name)
        PreferenceStore.getInstance().putGlobalString("activate_backup_domain", bean.backupDomain)
        PreferenceStore.get(4, "Global").putBoolean("activate_enable_backup_domain", bean.enableBackupDomain)
        if (!TextUtils.isEmpty(bean.spaPort)) {
            try {
                val spaPort = Integer.parseInt(bean.spaPort)
                PreferenceStore.get(4, "Global").mmkv.putInt("activate_spa_port", spaPort).apply()
            } catch (e: Exception) {
                Logger.error("ActivateActivity", "format spa port error", e)
            }
        }
        PreferenceStore.get(4, "Global").putBoolean("activate_spa_enable", bean.spaEnable)
        if (bean.enableSelfSigned && !TextUtils.isEmpty(bean.cert)) {
            try {
                val cert = bean.cert
                // keep only the PEM part of the certificate
                val pem = cert.substring(cert.indexOf("-----BEGIN CERTIFICATE-----"))
                PreferenceStore.getInstance().putGlobalString("self_signed_cert", pem)
            } catch (e: Exception) {
                Logger.error("ActivateActivity", e.message, e)
            }
        }
        checkLookSpaDetect()
        checkPerformLoopDisasterTolerance()
    }

    fun changeVpnMode() {
        Logger.info(TAG, "connectVpn by changeVpnMode with MainActivity")
        vpnOperator?.changeVpnMode()
    }

    fun changeVpnNode(callback: Callback) {
        Logger.info(TAG, "connectVpn by changeLocation with MainActivity")
        vpnOperator?.changeVpnNode(callback)
    }

    /**
     * This activity is passed as the permission callback, so the VPN consent result comes back
     * through onActivityResultCallback. Status polling starts together with the connection.
     */
    fun connectVpn() {
        Logger.info(TAG, "connectVpn by MainActivity")
        vpnOperator?.connectVpn(this, this)
        vpnOperator?.startStatusQuery()
        performVibrate()
    }

    fun copyContentToClipboard(content: String?) {
        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText("", content))
    }

    /**
     * Stops status polling after disconnecting, then starts node detection again so the node list
     * is fresh for the next connection.
     */
    fun disConnectVpn() {
        vpnOperator?.disconnectVpn()
        vpnOperator?.stopStatusQuery()
        performVibrate()
        Logger.info(TAG, "disconnectVpn by MainActivity")
        Logger.info(TAG, "refreshVpnLocation by disConnectVpn")
        vpnOperator?.requestNodeDetection()
    }

    fun openDrawLayout() {
        mBinding.drawerLayout.openDrawer(8388611)
    }

    /**
     * Runs only once. Later calls from onCreate or performSettingInfo keep the existing operator,
     * so the service is bound and detection starts only once.
     */
    private fun initVpnOperator() {
        if (vpnOperator == null) {
            this.vpnOperator = VpnOperatorImplKt.getInstance(true, true)
            vpnOperator?.bindService(this)
            vpnOperator?.requestNodeDetection()
        }
    }

    private fun startReportInternalIp() {
        try {
            startService(Intent(this, ReportInternalIpService::class.java))
        } catch (e: Exception) {
            Logger.error(TAG, "start report internal ip failed", e)
        }
    }

    /**
     * Always refreshes the settings and time offset, whose result goes to
     * onRefreshSettingAndOtpTime. Status polling resumes only when the VPN is on and the network
     * is available. The full refresh runs only after the app has been in the background.
     */
    override fun onResume() {
        super.onResume()
        Logger.info(TAG, "onResume")
        val setting = mViewModel.settingInfo.value as VpnSettingBean?
        updateMenuHighLight(setting != null && setting.isUpdate)
        mViewModel.refreshSettingAndOTPTime()
        if (mViewModel.isVpnOn() && NetworkStatusUtil.isNetworkAvailable(TopGoApplication.instance)) {
            vpnOperator?.startStatusQuery()
        }
        mDeviceViewModel.getTicketSetting()
        if (!isLive) {
            Logger.info(TAG, "refreshVpnLocation by onResume")
            trySpaDetect()
            vpnOperator?.requestNodeDetection()
            mMfaPushViewModel.requestMfaPushInfo()
            mViewModel.getTenantConfig()
            employeeWifiViewModel.getWifiSetting()
            mViewModel.requestBanner()
            mViewModel.requestLabList()
            isLive = true
        }
    }

    override fun onStart() {
        super.onStart()
        ForegroundMonitor.getInstance().onStart()
    }

    /**
     * isLive becomes false only when the whole app is in the background. Status polling stops and
     * the home fragment is marked inactive.
     */
    override fun onStop() {
        super.onStop()
        if (!TopGoApplication.instance.isForeground()) {
            isLive = false
        }
        vpnOperator?.stopStatusQuery()
        getMHomeFragment()?.isActive = false
    }

    /**
     * Undoes the EventBus registration, the network listener and WsClient started in onCreate, and
     * clears the VPN list timer.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        NetworkUtils.unregisterNetworkStatusChangedListener(this)
        WsClient.stop()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onConnected(type: NetworkType) {
        getMHomeFragment()?.updateNetworkState(true, true)
        vpnOperator?.requestNodeDetection()
    }

    override fun onDisconnected() {
        getMHomeFragment()?.updateNetworkState(false, true)
    }

    /**
     * A stored auth code is tried directly; without one, detection runs first. Nothing happens
     * when the activation does not enable this.
     */
    private fun trySpaDetect() {
        if (!PreferenceStore.getInstance().getGlobalBoolean("activate_spa_enable")) return
        val spaAuth: String? = mSpaKV.store.decodeString("key_spa_auth_code", "")
        if (spaAuth == null || spaAuth.isEmpty()) {
            spaViewModel.tryDetectSpa()
        } else {
            spaViewModel.tryAuthSpa(spaAuth)
        }
    }

    /**
     * Request 2018 with RESULT_OK installs through mInstallUtil, and 1002 passes the picked
     * country code to the guest input dialog. Every result, including these two, is then passed to
     * the VPN operator when one exists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 2018) {
            mInstallUtil?.install()
        } else if (resultCode == RESULT_OK && requestCode == 1002) {
            val countryCode = data?.getStringExtra("country_code")
            if (countryCode != null) {
                guestInputDialog?.run {
                    Logger.debug(TAG)
                    phoneInputLayout?.setCountryCode(countryCode)
                }
            }
        }
        val operator = vpnOperator ?: return
        operator.onActivityResult(requestCode, resultCode, data)
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        onActivityResult(requestCode, resultCode, data)
    }

    /**
     * While the home fragment is in the navigation host, back opens the launcher home screen and
     * leaves this activity running. If that launch throws, the normal back handling runs.
     */
    override fun onBackPressed() {
        if (getFragment(HomeFragment::class.java) != null) {
            try {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_HOME)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                return
            } catch (e: java.lang.Exception) {
                Logger.error(TAG, "onBackPressed err", e)
            }
        }
        super.onBackPressed()
    }

    /**
     * Requires the first fragment of the activity's manager to be the NavHostFragment; otherwise
     * the cast throws. Returns the first child that is of the given class or a subclass of it, or
     * null.
     */
    fun <F : Fragment> AppCompatActivity.getFragment(
        fragmentClass: Class<F>
    ): F? {
        val list = supportFragmentManager.fragments
        val navHostFragment = list.first() as NavHostFragment
        val fragments =
            navHostFragment.childFragmentManager.fragments
        for (fragment in fragments) {
            if (fragmentClass.isAssignableFrom(fragment.javaClass)) {
                @Suppress("UNCHECKED_CAST")
                return fragment as F
            }
        }
        return null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInstallApk(event: InstallApkEvent?) {
        // A download another screen started is that screen's to install.
        if (mProgressDialog?.isShowing != true) return
        mProgressDialog?.dismiss()
        if (event != null) {
            // The APK file from the event is opened for installation only after the progress
            // dialog of this screen has closed.
            openAPKFile(this@MainActivity, event.apkFile)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpgradeProgress(event: UpgradeProgressEvent) {
        performUploadProgress(event.progress)
    }

    /**
     * The failure message is shown only while this screen's progress dialog is open. The dialog is
     * then dismissed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpgradeFail(event: UpgradeFailEvent) {
        if (mProgressDialog?.isShowing == true && event.message != null) ToastUtils.showToast(0, event.message)
        mProgressDialog?.dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveDisasterReloadEvent(event: DisasterReloadEvent?) {
        Logger.info(TAG, "onReceiveDisasterReloadEvent")
        loadData()
    }

    /**
     * The sticky event is removed first, so a later registration does not report the same token
     * again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceivePushDeviceToken(event: PushTokenEvent?) {
        EventBus.getDefault().removeStickyEvent(PushTokenEvent::class.java)
        event?.token?.let { reportPushToken(it) }
    }

    /**
     * The current mode is read from VpnPreferences before the toast is built, so a success message
     * names the full or the split mode that is now set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVpnModeChange(it: VpnModeChangeEvent?) {
        if (it != null) {
            mViewModel.currentVpnMode = VpnPreferences.getMode().mode
            performVibrate()
            ToastUtils.showToast(
                0,
                if (it.success) {
                    getString(
                        R.string.home_vpn_mode_change_success,
                        if (mViewModel.currentVpnMode == VpnInfoBean.VpnMode.FULL.mode) {
                            getString(R.string.home_fp_vpn_mode_full)
                        } else {
                            getString(
                                R.string.home_fp_vpn_mode_split
                            )
                        }
                    )
                } else getString(R.string.home_vpn_mode_change_failed)
            )
        }
    }

    /**
     * The server's pushes for this screen (WsClient): a new MFA push request or a revoked one
     * (the shown request's dialog closes) fetches the requests again; a partner sign-in opens its
     * confirmation with the message's token.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveWsPush(msg: WsMsgBean) {
        when (msg.action) {
            WsMsgBean.ACTION_PUSH_MESSAGE -> mMfaPushViewModel.requestMfaPushInfo()
            WsMsgBean.ACTION_REVOKE_PUSH_MFA -> {
                dismissMfaPushDialog()
                mMfaPushViewModel.requestMfaPushInfo()
            }
            WsMsgBean.ACTION_PUSH_XIAOMI_LOGIN ->
                startActivity(Intent(this, MiScanLoginConfirmActivity::class.java).putExtra("token", msg.data))
        }
    }

    /**
     * The sticky event is removed so it is handled once. expiredAt is in seconds. Example: 1000
     * expires when the clock reaches 1,000,000 ms, and then status 1 is reported for the task.
     * Otherwise the log is uploaded only when both URL and task id exist.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceiveWsLogCollectMsg(bean: WsLogCollectBean?) {
        EventBus.getDefault().removeStickyEvent(WsLogCollectBean::class.java)
        if (bean == null) return
        if (System.currentTimeMillis() >= bean.expiredAt * 1000L) {
            val taskId = bean.taskId
            if (taskId != null) {
                mDeviceViewModel.reportLogCollectResult(
                    UploadLogResultBean(1, "已过期", taskId)
                )
            }
            return
        }
        val url = bean.url
        if (url != null) {
            val taskId = bean.taskId
            if (taskId != null) {
                mDeviceViewModel.uploadLog(url, taskId)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVibrateChange(it: VibrateChangeEvent?) {
        isVibrateOn = SettingPrefs.getBoolean(
            "is_vibrate_on", false
        )
    }

    /**
     * Every SSID in the stored employee remove list is disconnected and removed. A failure on one
     * SSID is logged and the loop goes on to the next.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceiveRemoveSsidEvent(it: RemoveSsidEvent?) {
        Logger.info(TAG, "onReceiveRemoveSsidEvent")
        EventBus.getDefault().removeStickyEvent(RemoveSsidEvent::class.java)
        val wifiConnector = WifiConnectHelper(this, lifecycleScope)
        val wifiSetting =
            employeeWifiViewModel.wifiSetting.value as WifiSettingBean?
        val removeSsidList = wifiSetting?.employeeSetting?.removeSsidList
        if (removeSsidList != null) {
            for (ssid in removeSsidList) {
                try {
                    wifiConnector.doDisconnectAndRemove(ssid, null)
                } catch (e: java.lang.Exception) {
                    Logger.error(TAG, "disconnect by logout ssid is $ssid", e)
                }
            }
        }
    }

    /**
     * Returns the home fragment only while it is the primary navigation fragment. On any other
     * destination this gives null, and every home update above does nothing.
     */
    private fun getMHomeFragment(): HomeFragment? {
        val hostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        val fragment = hostFragment?.childFragmentManager?.primaryNavigationFragment
        return if (fragment is HomeFragment) fragment
        else null
    }

    /**
     * A stored tenant configuration with passwordDisable set turns the highlight off. A missing or
     * different stored object keeps the given value.
     */
    private fun getAccountHighLight(accountHighLight: Boolean): Boolean {
        val tenantConfig = PreferenceStore.getInstance().getObject("tenant_config", null)
        val passwordDisable: Boolean
        if (tenantConfig is TenantConfigBean) {
            passwordDisable = tenantConfig.passwordDisable
        } else {
            passwordDisable = false
        }
        return if (passwordDisable) {
            false
        } else accountHighLight
    }

    /**
     * Called from the main thread in performDefaultOtp and from a viewModelScope coroutine.
     * Exceptions are only logged.
     */
    private fun delOtpDbData() {
        try {
            val db = AppState.getOtpDb()
            db.deleteAll()
        } catch (e: Exception) {
            Logger.error(TAG, "[-] failed to delete otp", e)
        }
    }

    companion object SaveOtp {
        /** The delayed VPN redirect of a schema link (RunnableDispatcher kind 9). */
        fun applySchemaSource(activity: MainActivity, sourceRef: Ref.ObjectRef<*>) = with(activity) {
            val source = sourceRef.element as String?
            val homeFragment = getMHomeFragment()
            if (homeFragment != null) {
                homeFragment.mVpnCardBinding.switchVpn.setChecked(true)
                homeFragment.redirectSource = source
            }
        }

        /** The agreements' dialog was agreed: the keys are signed (MultiCallbackListener kind 12). */
        fun onDialogResult(activity: MainActivity, keys: IntArray, dialog: AlertDialog) {
            activity.showLoadingDialog()
            activity.mAgreementViewModel.signAgreement(keys, true)
        }

        @Synchronized
        fun saveOtp2Db(): Boolean {
            var algorithm: String? = null

            val otpUrl: String? = PreferenceStore.getInstance().getString("otp", null)
            if (TextUtils.isEmpty(otpUrl)) return false
            val otpUri: Uri = Uri.parse(Uri.decode(otpUrl))

            val digits: String? = otpUri.getQueryParameter("digits")
            val period: String? = otpUri.getQueryParameter("period")

            val account: String? = AppInitHelper.getOtpUser(otpUrl)

            val secret: String? = if (otpUrl != null && otpUrl.startsWith("otpauth://")) {
                try {
                    Uri.parse(Uri.decode(otpUrl)).getQueryParameter("secret")
                } catch (e: Exception) {
                    Logger.error("MainActivity", "[-] failed to pase otp secret ", e)
                    null
                }
            } else {
                null
            }

            val companyID: String? = AppInitHelper.getOtpIssuer(otpUrl)

            if (otpUrl != null && otpUrl.startsWith("otpauth://")) {
                try {
                    algorithm = Uri.parse(Uri.decode(otpUrl)).getQueryParameter("algorithm")
                } catch (e: Exception) {
                    Logger.error("MainActivity", "[-] failed to pase otp secret ", e)
                }
            }

            // An https activation code is reduced to its host, so the order comes from the
            // encrypted per-user store named otp_<code>_<ur_id>, with 0 as the default.
            var initCode: String? = PreferenceStore.getInstance().getGlobalString("activate_code")
            if (!TextUtils.isEmpty(initCode)) {
                if (initCode!!.startsWith("https://")) {
                    initCode = Uri.parse(initCode).host
                }
            }
            val sort = MMKV.mmkvWithID("otp_" + initCode + "_" + PreferenceStore.getInstance().getString("ur_id", ""),
                MMKV.SINGLE_PROCESS_MODE,
                "MMKV_CRYPT_KEY"
            ).decodeInt("default_otp_order", 0)

            if (account != null && secret != null) {
                return saveSecret(
                    companyID,
                    account,
                    secret,
                    algorithm,
                    1,
                    sort,
                    digits,
                    period
                )
            }
            return false
        }

        /**
         * Runs in GlobalScope, so the save is not tied to any lifecycle. The callback receives the
         * Boolean result on a background thread.
         */
        fun saveLocalOtp(callback: Callback) {
            GlobalScope.launch {
                callback.onResult(saveOtp2Db())
            }
        }

        /**
         * A null userInfo reports false without saving. Otherwise the result of saveOtp2Db is
         * passed to the callback when one is given.
         */
        fun saveUserInfo(userInfo: UserInfo?, userName: String?, callback: Callback?) {
            GlobalScope.launch {
                val saved = userInfo != null && saveOtp2Db()
                callback?.onResult(saved)
            }
        }

        /**
         * A null key logs an error and returns false. Otherwise the company has leading and
         * trailing characters up to the space character trimmed, and one row is inserted. The
         * cursor is closed in finally even when reading it throws.
         */
        fun saveSecret(
            company: String?,
            user: String,
            key: String?,
            algorithm: String?,
            count: Int,
            prior: Int,
            digits: String?,
            period: String?
        ): Boolean {
            if (key != null) {
                val db = AppState.getOtpDb()
                val cursor = db.query()
                val accountDb: String? = try {
                    if (OtpDbHelper.isEmpty(cursor)) {
                        null
                    } else {
                        cursor.moveToFirst()
                        cursor.getString(cursor.getColumnIndex("name"))
                    }
                } finally {
                    OtpDbHelper.closeCursor(cursor)
                }
                Logger.debug("MainActivity")
                val companyChecked: String? = company?.trim { it <= ' ' }
                db.insert(companyChecked, user, key, algorithm, 1, prior, digits, period)
                return true
            }
            Logger.error(
                "MainActivity",
                "[-] Trying to save an empty secret key",
                null
            )
            return false
        }
    }
}
