/*
 * Runs the home screen. It builds the view bindings by hand, then wires a VPN card, an OTP list, a
 * notification list, app and toolbox grids, and the guest and employee Wi-Fi cards. Data comes
 * from LiveData in activity-scoped view models and from EventBus events, which are received
 * between onViewCreated and onDestroyView. Websocket pushes, proxy checks and device-ticket
 * prompts all feed one shared list, notifyMsgList, which is mirrored to MMKV as JSON. mBinding is
 * set in onCreateView and mVpnCardBinding in onViewCreated, so any VPN-card method needs both to
 * have run.
 */
package com.bytedance.topgo.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.activity.adapter.HomeFeatAdapter
import com.bytedance.topgo.activity.adapter.VpnLineChartAdapter
import com.bytedance.topgo.base.vpn.ConnStatus
import com.bytedance.topgo.base.vpn.VpnLocationPingManager
import com.bytedance.topgo.base.vpn.VpnOperatorImplKt
import com.bytedance.topgo.base.vpn.VpnUtils
import com.bytedance.topgo.bean.ApplicationListBean
import com.bytedance.topgo.bean.CertAppliedBean
import com.bytedance.topgo.bean.DeviceTicketSettingBean
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.bytedance.topgo.bean.LabInfoBean
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.bean.WsNotifyMsgBean
import com.bytedance.topgo.view.DialogUtils
import com.bytedance.topgo.view.DrawableCenterTextView
import com.bytedance.topgo.view.SwitchButton
import com.bytedance.topgo.view.spark.SparkView
import com.bytedance.topgo.viewmodel.DeviceViewModel
import com.bytedance.topgo.viewmodel.GuestWifiViewModel
import com.bytedance.topgo.viewmodel.HomeViewModel
import com.bytedance.topgo.viewmodel.MfaViewModel
import com.bytedance.topgo.widget.HomeNotifyInfoLayout
import com.bytedance.topgo.widget.HomeOtpLayout
import com.sanqihuyu.corplink.R
import com.tencent.mmkv.MMKV
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ActivityUtils
import unnamed.AppUtils
import unnamed.DnsResolver
import unnamed.ClickDispatcher
import unnamed.CommonDialog
import unnamed.ValueConsumer
import unnamed.CryptUtils
import unnamed.DeviceApplyDismissListener
import unnamed.CancelButtonListener
import unnamed.FixVpnStatusEvent
import unnamed.DialogVpnSettingBinding
import unnamed.ClickActionListener
import unnamed.GuestCardPreferences
import unnamed.HomeBinding
import unnamed.HomeClickListener
import unnamed.HomeDialogClickListener
import unnamed.HomeFragmentBase
import unnamed.HomeGridLayoutManager
import unnamed.HomeLayoutCallback
import unnamed.HomeObserverCallback
import unnamed.ImageLoadHelper
import unnamed.LayoutGuestCardBinding
import unnamed.Logger
import unnamed.Navigator
import unnamed.NetworkStatusUtil
import unnamed.ObserverFunctionAdapter
import unnamed.OtpMigrationDecoder
import unnamed.OtpPrefs
import unnamed.OtpScanEvent
import com.google.android.material.bottomsheet.BottomSheetDialog
import unnamed.PreferenceStore
import unnamed.SettingPrefs
import unnamed.SpeedAnimationListener
import unnamed.SwitchListener
import unnamed.ToastUtils
import unnamed.UpgradeClickListener
import unnamed.ViewModelFactoryProducer
import unnamed.VpnCardBinding
import unnamed.VpnConnectFailEvent
import unnamed.VpnConnectionInfoEvent
import unnamed.VpnDialogClickListener
import unnamed.VpnDisconnectFailEvent
import unnamed.VpnLocationLoadedEvent
import unnamed.VpnLocationLoadFailedEvent
import unnamed.VpnNetworkChangeEvent
import unnamed.VpnNodeChangeCallback
import unnamed.VpnLocationChangeEvent
import unnamed.VpnPreferences
import unnamed.VpnConnectStatusEvent

/**
 * Home screen fragment. It reacts to VPN connect, disconnect, status and node events, and keeps
 * the card's switch, traffic labels and speed chart in step with the VPN operator's real state.
 */
class HomeFragment : HomeFragmentBase() {

    /**
     * Assigned only in onCreateView. onCreateView throws instead of returning when a required
     * child view is missing, so later code can treat this as set.
     */
    lateinit var mBinding: HomeBinding
    /**
     * Assigned in onViewCreated after the VPN card layout is inflated. Everything that touches the
     * switch, chart or node icons depends on this.
     */
    lateinit var mVpnCardBinding: VpnCardBinding
    /**
     * Created in setupVpnCard only when the VPN card is shown, so chart updates go through safe
     * calls and do nothing while it is null.
     */
    var mLineChartAdapter: VpnLineChartAdapter? = null
    /**
     * Kept so onVpnConnFailed can skip opening a second failure dialog while one is still showing.
     */
    var mVpnConnFailDialog: CommonDialog? = null
    val TAG = "HomeFragment"
    /**
     * Read from SettingPrefs in onViewCreated. It decides card setup and isVpnAutoSetting only
     * while vpnMode is -1.
     */
    var isVpnEnabledByUser: Boolean = false
    /**
     * The single list behind the notify banner. It stays null until a push, a cache load, a proxy
     * check or a device-ticket prompt creates it, and new pushes go to the front.
     */
    var notifyMsgList: ArrayList<WsNotifyMsgBean>? = null
    /**
     * Reused notification with the fixed id "proxy_check_failed". checkProxyNotify adds it to
     * notifyMsgList or removes it without making duplicates.
     */
    var proxyCheckMsg: WsNotifyMsgBean? = null
    val NOTIFY_INFO_CACHE_KEY = "notify_info_cache"
    /**
     * Counts status updates handled while connected. checkProxyNotify runs once it passes 15.
     */
    var notifyRefreshCounter = 0
    /**
     * Guards switchVpnMode against re-entry until onVpnNodeChange reports the outcome.
     */
    var isVpnSwitching = false
    /**
     * Link opened once after the next successful connection, then cleared.
     */
    var redirectSource: String? = null
    var pendingTask: BottomSheetDialog? = null
    var isSpeedAnimating = false
    var isVpnConnected = false // 是否已连接
    val homeViewModel: HomeViewModel by activityViewModels()
    private val guestWifiViewModel: GuestWifiViewModel by activityViewModels()
    private val deviceViewModel: DeviceViewModel by activityViewModels()
    /**
     * The MFA view model is built with a custom factory, unlike the other view models here, which
     * use the default activity-scoped factory.
     */
    val mfaViewModel: MfaViewModel by activityViewModels(factoryProducer = { ViewModelFactoryProducer(this, 2)() as ViewModelProvider.Factory })
    val guestCardPreferences: GuestCardPreferences by lazy { GuestCardPreferences() }
    val otpPreferences: OtpPrefs by lazy { OtpPrefs() }

    companion object {
        /**
         * Formats a byte count with one decimal place, rounded up, using 1024-based units.
         * Examples: 2,097,152 gives 2.0M, 1500 gives 1500/1024 = 1.46484375, rounded up to 1.5K,
         * and 500 gives 500.0B. Exactly 1,048,576 is not above the first limit, so it gives
         * 1024.0K.
         */
        fun formatTraffic(byteNum: Double): String {
            return if (byteNum > 1 * 1024 * 1024) {
                return "${BigDecimal(byteNum / (1024 * 1024)).setScale(1, RoundingMode.UP)}M"
            } else if (byteNum > 1 * 1000) {
                return "${BigDecimal(byteNum / (1024)).setScale(1, RoundingMode.UP)}K"
            } else {
                "${BigDecimal(byteNum).setScale(1, RoundingMode.UP)}B"
            }
        }
    }

    /**
     * Binds the layout by hand. Each lookup stores its resource id before the search, so the
     * NullPointerException at the end names whichever required view was missing first. The layout
     * is inflated without the container, and the fragment framework attaches it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.fragment_home, null, false)
        var id = R.id.iv_bg
        run bind@{
            val ivBg = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@bind
            id = R.id.iv_head
            val ivHead = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@bind
            id = R.id.iv_scan
            val ivScan = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@bind
            id = R.id.layout_apps
            val layoutApps = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@bind
            id = R.id.layout_guest_card
            val guestCardView = ViewBindings.findChildViewById<View>(view, id) ?: return@bind
            var guestCardId = R.id.btn_guest_wifi_apply
            // Nested scope for the guest-card sub-layout. A missing child there breaks out to the
            // throw that uses guestCardId. A missing top-level view after this point breaks out of
            // the outer scope, which uses id.
            run guestCard@{
                val btnGuestWifiApply = ViewBindings.findChildViewById<TextView>(guestCardView, guestCardId) ?: return@guestCard
                guestCardId = R.id.iv_copy_password
                val ivCopyPassword = ViewBindings.findChildViewById<ImageView>(guestCardView, guestCardId) ?: return@guestCard
                guestCardId = R.id.layout_guest_wifi_pwd
                val layoutGuestWifiPwd = ViewBindings.findChildViewById<ConstraintLayout>(guestCardView, guestCardId) ?: return@guestCard
                guestCardId = R.id.space_bottom
                val spaceBottom = ViewBindings.findChildViewById<Space>(guestCardView, guestCardId) ?: return@guestCard
                guestCardId = R.id.tv_expire
                val tvExpire = ViewBindings.findChildViewById<TextView>(guestCardView, guestCardId) ?: return@guestCard
                guestCardId = R.id.tv_guest_wifi_account
                val tvGuestWifiAccount = ViewBindings.findChildViewById<AppCompatTextView>(guestCardView, guestCardId) ?: return@guestCard
                guestCardId = R.id.tv_guest_wifi_account_label
                // These lookups keep no result. They only require that the views exist, so a
                // layout that lacks them fails at once.
                ViewBindings.findChildViewById<TextView>(guestCardView, guestCardId) ?: return@guestCard
                guestCardId = R.id.tv_guest_wifi_pwd
                val tvGuestWifiPwd = ViewBindings.findChildViewById<AppCompatTextView>(guestCardView, guestCardId) ?: return@guestCard
                guestCardId = R.id.tv_guest_wifi_pwd_label
                ViewBindings.findChildViewById<TextView>(guestCardView, guestCardId) ?: return@guestCard
                guestCardId = R.id.tv_guest_wifi_title
                ViewBindings.findChildViewById<TextView>(guestCardView, guestCardId) ?: return@guestCard
                guestCardId = R.id.tv_show
                val tvShow = ViewBindings.findChildViewById<TextView>(guestCardView, guestCardId) ?: return@guestCard
                guestCardId = R.id.tv_status
                val tvStatus = ViewBindings.findChildViewById<TextView>(guestCardView, guestCardId) ?: return@guestCard
                guestCardId = R.id.tv_wifi_name
                val tvWifiName = ViewBindings.findChildViewById<AppCompatTextView>(guestCardView, guestCardId) ?: return@guestCard
                guestCardId = R.id.v_line
                val vLine = ViewBindings.findChildViewById<View>(guestCardView, guestCardId) ?: return@guestCard
                val layoutGuestCard = LayoutGuestCardBinding(
                    guestCardView as ConstraintLayout, btnGuestWifiApply, ivCopyPassword, layoutGuestWifiPwd,
                    spaceBottom, tvExpire, tvGuestWifiAccount, tvGuestWifiPwd, tvShow, tvStatus, tvWifiName, vLine
                )
                id = R.id.layout_home
                val layoutHome = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@bind
                id = R.id.layout_notify_info
                val layoutNotifyInfo = ViewBindings.findChildViewById<HomeNotifyInfoLayout>(view, id) ?: return@bind
                id = R.id.layout_otp
                val layoutOtp = ViewBindings.findChildViewById<HomeOtpLayout>(view, id) ?: return@bind
                id = R.id.layout_toolbar
                val layoutToolbar = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@bind
                id = R.id.layout_toolbox
                val layoutToolbox = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@bind
                id = R.id.rv_apps
                val rvApps = ViewBindings.findChildViewById<RecyclerView>(view, id) ?: return@bind
                id = R.id.rv_toolbox
                val rvToolbox = ViewBindings.findChildViewById<RecyclerView>(view, id) ?: return@bind
                id = R.id.space_top
                val spaceTop = ViewBindings.findChildViewById<Space>(view, id) ?: return@bind
                id = R.id.tv_app_title
                ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
                id = R.id.tv_email
                val tvEmail = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
                id = R.id.tv_hiredate
                val tvHiredate = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
                id = R.id.tv_show_all_apps
                val tvShowAllApps = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
                id = R.id.tv_tips
                val tvTips = ViewBindings.findChildViewById<DrawableCenterTextView>(view, id) ?: return@bind
                id = R.id.tv_toolbox_title
                ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
                id = R.id.tv_welcome
                val tvWelcome = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
                val root = view as ConstraintLayout
                mBinding = HomeBinding(
                    root, ivBg, ivHead, ivScan, layoutApps, layoutGuestCard, layoutHome, layoutNotifyInfo,
                    layoutOtp, layoutToolbar, layoutToolbox, rvApps, rvToolbox, spaceTop, tvEmail, tvHiredate,
                    tvShowAllApps, tvTips, tvWelcome
                )
                // The only normal exit. Reaching either throw below means a lookup returned null.
                return root
            }
            throw NullPointerException("Missing required view with ID: " + guestCardView.resources.getResourceName(guestCardId))
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    /**
     * Handles the result of the certificate-install screen started elsewhere with request code
     * 101.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            // Records in an encrypted MMKV instance that the certificate was configured. A write
            // failure is only logged, so the card refresh and the navigation still happen.
            MMKV.mmkvWithID(
                "bytedance_corp_cert",
                1,
                CryptUtils.getMMKVSecretKey(TopGoApplication.application)
            ).apply {
                try {
                    putBoolean("key_cert_config_success", true)
                    apply()
                } catch (e: Exception) {
                    Logger.e("WifiCertRequestPreference", "failed to save isConfigSuccess = true", e)
                }
            }
            // Updates the employee Wi-Fi card right away so its install entry reflects the new
            // certificate, then opens the employee Wi-Fi page.
            refreshWifiCard()
            activity?.let {
                Navigator.navigateTo(it, "corplink://employee_wifi", "")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the register call in onViewCreated, so no events reach views after they are
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFixVpnStatusUpdate(fixVpnStatusEvent: FixVpnStatusEvent) {
        fixVpnStatus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOtpAddByScan(otpScanEvent: OtpScanEvent) {
        Logger.d(TAG)
        val minOrder = mBinding.layoutOtp.getMinOtpOrder()
        val scanType = otpScanEvent.type
        val scanContent = otpScanEvent.content
        if ("otp_add" == scanType) {
            if (!TextUtils.isEmpty(scanContent)) {
                // A single account takes the order just below the minimum. With a minimum of 5 it
                // is saved with order 4.
                homeViewModel.saveOtpByScan(scanContent, minOrder - 1)
            }
        } else if ("otp_migration" == scanType) {
            try {
                val results = OtpMigrationDecoder.decode(scanContent)
                // A migration payload can hold many accounts, so the start order is lowered by
                // their count. With a minimum of 5 and 3 decoded accounts, the start order is 2.
                homeViewModel.saveOtpUrlListByScan(results, minOrder - results.size)
            } catch (e: Exception) {
                Logger.e(TAG, "failed to decode otp migration", e)
                ToastUtils.showToast(R.string.otp_not_support)
            }
        }
    }

    /**
     * Hides every OTP code when the screen leaves the foreground, so codes are never still shown
     * when the user comes back.
     */
    override fun onPause() {
        super.onPause()
        val otpLayout = mBinding.layoutOtp
        otpLayout.isOtpShow = false
        otpLayout.mBinding.tvHide.visibility = View.GONE
        otpLayout.mBinding.ivShow.visibility = View.VISIBLE
        val otpList = otpLayout.otpList
        // With no accounts there is nothing to re-render after the toggle state is reset.
        if (otpList.size <= 0) {
            return
        }
        for (bean in otpList) {
            bean.setOtpShow(false)
        }
        otpLayout.mAdapter.updateData(otpLayout.otpList, otpLayout.isOtpShow)
        otpLayout.updateOtpState()
    }

    /**
     * Sticky delivery lets a message posted before registration still arrive. Removing the sticky
     * event at once stops it from being delivered again on the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceiveWsMsg(nt: WsNotifyMsgBean?) {
        EventBus.getDefault().removeStickyEvent(WsNotifyMsgBean::class.java)
        nt?.let {
            when (it.type) {
                "push" -> {
                    // A push moves the message to the front. If an equal message already exists it
                    // is removed first, so it appears only once.
                    if (notifyMsgList == null) {
                        notifyMsgList = ArrayList()
                    }
                    notifyMsgList?.let { list ->
                        if (list.contains(it)) {
                            list.remove(it)
                        }
                        list.add(0, it)
                    }
                    mBinding.layoutNotifyInfo.updateNotifyList(notifyMsgList)

                    // The cache key is the lowercase MD5 of a constant name. This method and the
                    // loader in onViewCreated derive it the same way, so they share one MMKV
                    // entry.
                    val cacheKey = DnsResolver.getStringMd5(NOTIFY_INFO_CACHE_KEY).lowercase(Locale.ROOT)
                    // Takes a snapshot before switching to the IO dispatcher, so serialisation
                    // never iterates a list the main thread may change.
                    val msgs = notifyMsgList?.toList()
                    homeViewModel.viewModelScope.launch(Dispatchers.IO) {
                        val array = JSONArray()
                        msgs?.forEach { msg ->
                            array.put(
                                JSONObject().put("id", msg.id).put("content", msg.content)
                                    .put("type", msg.type).put("link", msg.link)
                            )
                        }
                        // Overwrites the whole cache with the current list. The cache therefore
                        // mirrors notifyMsgList after every push.
                        MMKV.defaultMMKV().encode(cacheKey, array.toString())
                    }
                }

                "pull" -> notifyMsgList?.let { records ->
                    var foundIndex: Int? = null
                    for (index in records.indices) {
                        if (it.id == records[index].id) {
                            foundIndex = index
                            break
                        }
                    }
                    foundIndex?.let { idx ->
                        records.removeAt(idx)
                    }
                    mBinding.layoutNotifyInfo.updateNotifyList(records)

                    val cacheKey = DnsResolver.getStringMd5(NOTIFY_INFO_CACHE_KEY).lowercase(Locale.ROOT)
                    val msgs = records.toList()
                    homeViewModel.viewModelScope.launch(Dispatchers.IO) {
                        val array = JSONArray()
                        msgs.forEach { msg ->
                            array.put(
                                JSONObject().put("id", msg.id).put("content", msg.content)
                                    .put("type", msg.type).put("link", msg.link)
                            )
                        }
                        MMKV.defaultMMKV().encode(cacheKey, array.toString())
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the real VPN state whenever the screen returns, since the connection may have
        // changed while the app was in the background.
        fixVpnStatus()
    }

    override fun onStart() {
        super.onStart()
        // Redraws the banner from the in-memory list and the current VPN flag every time the
        // fragment starts.
        mBinding.layoutNotifyInfo.updateNotifyList(notifyMsgList)
        val isRunning = homeViewModel.isVpnOn()
        mBinding.layoutNotifyInfo.updateVpnState(isRunning)
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ActivityUtils.setTransparentStatusBar(activity)
        // The status bar is transparent, so the toolbar is pushed down by the status bar height to
        // keep it out from under it.
        val lp = mBinding.layoutToolbar.layoutParams as ConstraintLayout.LayoutParams
        lp.topMargin = ActivityUtils.getStatusBarHeight(TopGoApplication.application)

        mBinding.ivScan.setOnClickListener(HomeClickListener(this, 0))

        mBinding.ivHead.setOnClickListener(HomeClickListener(this, 6))
        // From here on, events can reach the handlers. Sticky events posted earlier are delivered
        // during this call.
        EventBus.getDefault().register(this)

        // Applies any values the shared view models already hold, so the screen is filled before
        // the observers below are added.
        val labInfoList = homeViewModel.getLabList().value
        if (labInfoList != null) {
            updateToolboxList(labInfoList)
        }

        val appList = homeViewModel.getAppList().value
        if (appList != null) {
            showAppList(appList)
        }

        val userInfo = homeViewModel.getUserInfo().value
        if (userInfo != null) {
            updateUserInfo(userInfo)
        }

        val wifiProvision = getGuestWifiViewModel().getHasAppliedCert().value
        if (wifiProvision != null) {
            updateGuestWifiGuide(wifiProvision)
        }
        homeViewModel.getLabList().observe(viewLifecycleOwner, ObserverFunctionAdapter(7, HomeObserverCallback(this, 0)))
        homeViewModel.getAppList().observe(viewLifecycleOwner, ObserverFunctionAdapter(7, HomeObserverCallback(this, 1)))
        homeViewModel.getVpnEnable().observe(viewLifecycleOwner, ObserverFunctionAdapter(7, HomeObserverCallback(this, 2)))
        homeViewModel.getVpnStatus().observe(viewLifecycleOwner, ObserverFunctionAdapter(7, HomeObserverCallback(this, 3)))

        // Welcome text, email and avatar come straight from stored preferences rather than from a
        // view model.
        val name = PreferenceStore.getInstance().getString("ur_full", null)
        val email = PreferenceStore.getInstance().getString("ur_email", null)
        val avatarLink = PreferenceStore.getInstance().getString("avatar_link", null)
        val welcome = getString(R.string.home_welcome, name)
        mBinding.tvWelcome.text = welcome
        mBinding.tvEmail.text = email
        ImageLoadHelper.with(this).loadAvatar(mBinding.ivHead, avatarLink)

        // Restores cached notifications on the view model's scope. Entries are appended and
        // skipped when already present, so pushes received earlier keep their places at the front.
        val cacheKey = DnsResolver.getStringMd5(NOTIFY_INFO_CACHE_KEY).lowercase(Locale.ROOT)
        homeViewModel.viewModelScope.launch {
            val cached = MMKV.defaultMMKV().decodeString(cacheKey)
            if (!cached.isNullOrEmpty()) {
                // Each cached object is rebuilt with optString, so a missing field becomes an
                // empty string rather than an error.
                val array = JSONArray(cached)
                if (notifyMsgList == null) {
                    notifyMsgList = ArrayList()
                }
                for (index in 0 until array.length()) {
                    val item = array.getJSONObject(index)
                    val bean = WsNotifyMsgBean()
                    bean.id = item.optString("id")
                    bean.content = item.optString("content")
                    bean.type = item.optString("type")
                    bean.link = item.optString("link")
                    if (notifyMsgList?.contains(bean) == false) {
                        notifyMsgList?.add(bean)
                    }
                }
                mBinding.layoutNotifyInfo.updateNotifyList(notifyMsgList)
            }
        }

        homeViewModel.getBanner().observe(viewLifecycleOwner, ObserverFunctionAdapter(7, HomeObserverCallback(this, 4)))
        // Observes the banner first, then asks for a fetch, so the result is not missed.
        homeViewModel.fetchBanner()
        mBinding.bannerLayout.bannerClickListener = ValueConsumer { HomeLayoutCallback(this, 6).onValueChanged(it) }
        homeViewModel.getOtpAddResult().observe(viewLifecycleOwner, ObserverFunctionAdapter(7, HomeObserverCallback(this, 5)))

        getGuestWifiViewModel().getHasAppliedCert().observe(viewLifecycleOwner, ObserverFunctionAdapter(7, HomeObserverCallback(this, 6)))
        getGuestWifiViewModel().getMApplyResult().observe(viewLifecycleOwner, ObserverFunctionAdapter(7, HomeObserverCallback(this, 7)))
        mfaViewModel.getMfaTypeBean().observe(viewLifecycleOwner, ObserverFunctionAdapter(7, HomeObserverCallback(this, 8)))
        mBinding.wifiCard.setOnInstallCertListener(HomeLayoutCallback(this, 3))
        // Draws the employee Wi-Fi card from stored settings as soon as its listener is set.
        refreshWifiCard()

        // The VPN card is inflated without being attached. setupVpnCard later decides whether and
        // where it goes into layoutHome.
        val vpnCardView = LayoutInflater.from(activity).inflate(R.layout.layout_vpn_card, mBinding.layoutHome, false)
        var id = R.id.iv_vpn_auto
        run bind@{
            val ivVpnAuto = ViewBindings.findChildViewById<ImageView>(vpnCardView, id) ?: return@bind
            id = R.id.iv_vpn_node
            val ivVpnNode = ViewBindings.findChildViewById<ImageView>(vpnCardView, id) ?: return@bind
            id = R.id.layout_bg
            val layoutBg = ViewBindings.findChildViewById<LinearLayout>(vpnCardView, id) ?: return@bind
            id = R.id.layout_time
            ViewBindings.findChildViewById<ConstraintLayout>(vpnCardView, id) ?: return@bind
            id = R.id.pb_left
            val pbLeft = ViewBindings.findChildViewById<ProgressBar>(vpnCardView, id) ?: return@bind
            id = R.id.pb_right
            val pbRight = ViewBindings.findChildViewById<ProgressBar>(vpnCardView, id) ?: return@bind
            id = R.id.switch_vpn
            val switchVpn = ViewBindings.findChildViewById<SwitchButton>(vpnCardView, id) ?: return@bind
            id = R.id.tv_vpn_download
            val tvVpnDownload = ViewBindings.findChildViewById<TextView>(vpnCardView, id) ?: return@bind
            id = R.id.tv_vpn_duration
            val tvVpnDuration = ViewBindings.findChildViewById<TextView>(vpnCardView, id) ?: return@bind
            id = R.id.tv_vpn_duration_title
            ViewBindings.findChildViewById<TextView>(vpnCardView, id) ?: return@bind
            id = R.id.tv_vpn_mode
            val tvVpnMode = ViewBindings.findChildViewById<TextView>(vpnCardView, id) ?: return@bind
            id = R.id.tv_vpn_net_setting
            ViewBindings.findChildViewById<TextView>(vpnCardView, id) ?: return@bind
            id = R.id.tv_vpn_title
            ViewBindings.findChildViewById<TextView>(vpnCardView, id) ?: return@bind
            id = R.id.tv_vpn_transform
            ViewBindings.findChildViewById<TextView>(vpnCardView, id) ?: return@bind
            id = R.id.tv_vpn_upload
            val tvVpnUpload = ViewBindings.findChildViewById<TextView>(vpnCardView, id) ?: return@bind
            id = R.id.v_bg_line
            val vBgLine = ViewBindings.findChildViewById<View>(vpnCardView, id) ?: return@bind
            id = R.id.v_chart
            val vChart = ViewBindings.findChildViewById<SparkView>(vpnCardView, id) ?: return@bind
            id = R.id.v_vpn_set
            val vVpnSet = ViewBindings.findChildViewById<ConstraintLayout>(vpnCardView, id) ?: return@bind
            mVpnCardBinding = VpnCardBinding(
                vpnCardView as ConstraintLayout, ivVpnAuto, ivVpnNode, layoutBg, pbLeft, pbRight, switchVpn,
                tvVpnDownload, tvVpnDuration, tvVpnMode, tvVpnUpload, vBgLine, vChart, vVpnSet
            )

            // A stored VPN status other than -1 takes priority over the user flag. Status 1 sets
            // up the card in its no-VPN form, and any other value sets it up with the VPN card.
            vpnMode = SettingPrefs.getVpnStatus()
            isVpnEnabledByUser = SettingPrefs.isVpnEnable()

            if (vpnMode != -1) {
                setupVpnCard(vpnMode != 1)
            } else {
                setupVpnCard(isVpnEnabledByUser)
            }

            // Done after the card is placed, because setupVpnCard decides whether the OTP layout
            // is in the hierarchy at all.
            refreshOtpLayout()
            mBinding.layoutOtp.setOnMoreClickListener(HomeLayoutCallback(this, 0))

            mBinding.layoutOtp.setOnDeleteClickListener(HomeLayoutCallback(this, 1))

            mBinding.layoutOtp.setOnNeedVerifyListener(HomeLayoutCallback(this, 2))
            mBinding.layoutNotifyInfo.setOnInstallCertListener(HomeLayoutCallback(this, 3))

            // Initial network check. Passing fromCallback=false updates only the banner and leaves
            // the VPN state to fixVpnStatus on resume.
            var info: NetworkInfo? = null
            val manager = TopGoApplication.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (manager != null) {
                info = manager.activeNetworkInfo
            }
            updateNetworkState(info != null && info.isConnected, false)
            return
        }
        throw NullPointerException("Missing required view with ID: " + vpnCardView.resources.getResourceName(id))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVpnConnFailed(failEvent: VpnConnectFailEvent?) {
        var supportDiagnose = true
        hideProgressDialog()
        resetVpnSwitch()
        if (failEvent == null) return
        resetVpnUi()
        homeViewModel.setVpnOn(false)
        (activity as MainActivity).disConnectVpn()
        // Any missing status, message or code ends here without a dialog, after the disconnect has
        // already happened.
        val connStatus = failEvent.status ?: return
        val errDetailMsg = failEvent.msg ?: return
        val errorMsgBody = failEvent.code ?: return

        val errMsgCode = errorMsgBody.toInt()
        val failDialog = mVpnConnFailDialog
        // At most one failure dialog is shown at a time, so repeated failures while it is open are
        // ignored.
        if (failDialog != null && failDialog.isShowing) {
            return
        }

        // Picks the message for each status. supportDiagnose stays true only for the VPN-service,
        // config, no-traffic, handshake-timeout and node-ping cases. It chooses between the
        // diagnose and cancel labels for the third button and is also passed to the click
        // listener.
        val errMsg = when (connStatus) {
            ConnStatus.NetworkNotAvailable -> {
                supportDiagnose = false
                TopGoApplication.application.getString(
                    R.string.home_vpn_connect_failed_dialog_msg_err_network,
                    21021009
                )
            }

            ConnStatus.VpnUnderService -> {
                TopGoApplication.application.getString(R.string.home_vpn_connect_failed_dialog_msg_err_vpnservice, connStatus.code)
            }

            ConnStatus.ConfigStatusFail -> {
                TopGoApplication.application.getString(R.string.home_vpn_connect_failed_dialog_msg_err_vpn_config, connStatus.code)
            }

            ConnStatus.WgConnStatusStartFailed, ConnStatus.WgConnStatusConfigFailed, ConnStatus.WgConnStatusInitFailed, ConnStatus.WgConnStatusFileFailed, ConnStatus.WgConnStatusOk, ConnStatus.WgConnStatusChangeDnsModeFail, ConnStatus.TunConnStatusProtectFdFailed -> {
                supportDiagnose = false
                TopGoApplication.application.getString(R.string.home_vpn_connect_failed_dialog_msg_err_other, connStatus.code)
            }

            ConnStatus.TunConnStatusFailed -> {
                supportDiagnose = false
                TopGoApplication.application.getString(R.string.home_vpn_connect_failed_dialog_msg_err_tun, connStatus.code)
            }

            ConnStatus.ConnStatusStartupExceptionFailed -> {
                supportDiagnose = false
                TopGoApplication.application.getString(R.string.home_vpn_connect_failed_dialog_msg_err_exception, connStatus.code)
            }

            ConnStatus.ConnStatusStartupButNoTraffics -> {
                TopGoApplication.application.getString(R.string.home_vpn_connect_failed_dialog_msg_err_vpn_communicate, connStatus.code)
            }

            ConnStatus.ConnBreakTryAllLocation -> {
                TopGoApplication.application.getString(R.string.home_vpn_msg_err_handshake_timeout, connStatus.code)
            }

            ConnStatus.ConfigNoDotSupport -> {
                supportDiagnose = false
                TopGoApplication.application.getString(R.string.home_vpn_connect_failed_no_dot_support)
            }

            ConnStatus.ConfigCertError -> {
                supportDiagnose = false
                TopGoApplication.application.getString(R.string.http_error_cert, 21021202)
            }

            ConnStatus.ConnStatusCurrentNodePingFailed -> {
                TopGoApplication.application.getString(R.string.vpn_error_current_node_ping_failed, errMsgCode)
            }

            else -> {
                supportDiagnose = false
                if (!TextUtils.isEmpty(errDetailMsg)) {
                    "$errDetailMsg($errMsgCode)"
                } else {
                    TopGoApplication.application.getString(R.string.home_vpn_connect_failed_dialog_msg_err_other, if (errMsgCode == 0) connStatus.code else errMsgCode)
                }
            }
        }

        mVpnConnFailDialog = DialogUtils.showDialog(
            activity,
            errMsg,
            2,
            TopGoApplication.application.getString(R.string.connectedFail),
            TopGoApplication.application.getString(R.string.home_vpn_connect_failed_dialog_action2),
            TopGoApplication.application.getString(if (supportDiagnose) R.string.diagnose_label else R.string.dialog_cancel),
            true,
            true,
            0,
            0,
            HomeDialogClickListener(this, 0),
            VpnDialogClickListener(supportDiagnose, this)
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVpnConnSuccess(successEvent: VpnConnectionInfoEvent) {
        hideProgressDialog()
        Logger.i(TAG, "onVpnConnSuccess = $successEvent")
        fixVpnStatus()
        resetVpnSwitch()

        mBinding.layoutNotifyInfo.onVpnConnected()
        mVpnCardBinding.tvVpnDuration.text = successEvent.duration
        val bytesUpload = successEvent.flowUpSpeed
        val ulText = formatTraffic(bytesUpload)
        mVpnCardBinding.tvVpnUpload.text = ulText
        val bytesDownload = successEvent.flowDownSpeed
        val dlText = formatTraffic(bytesDownload)
        mVpnCardBinding.tvVpnDownload.text = dlText
        homeViewModel.setVpnOn(true)

        mVpnCardBinding.vChart.setBackgroundColor(
            Color.WHITE
        )
        mVpnCardBinding.layoutBg.visibility = View.GONE

        mVpnCardBinding.vBgLine.setBackgroundResource(R.drawable.bg_vpn_line_on)
        // The combined upload and download rate goes into the queue that updateSpeedChart drains,
        // one point per frame.
        homeViewModel.getVpnQpsQueue().offer((bytesUpload + bytesDownload).toFloat())
        isVpnConnected = true
        updateSpeedChart()

        // Opens the pending link once after a successful connection, then clears it so later
        // reports do not open it again.
        if (!TextUtils.isEmpty(redirectSource)) {
            Logger.i(TAG, "mRedirectSource = $redirectSource")
            val context: Context? = activity
            if (context != null) {
                val source = redirectSource
                if (source != null) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(source)))
                }
            }
            redirectSource = null
        }

        // In Auto mode the actual node is known only after connecting, so its icon is drawn here
        // from the operator's current dot.
        if ("Auto" == homeViewModel.getCurrentVpnNode()) {
            val bean = getCurrentVpnDot()
            mVpnCardBinding.ivVpnAuto.setImageResource(R.drawable.ic_vpn_node_auto)
            mVpnCardBinding.ivVpnAuto.visibility = View.VISIBLE
            mVpnCardBinding.ivVpnNode.visibility = if (bean != null) View.VISIBLE else View.GONE
            ImageLoadHelper.with(this).loadIcon(mVpnCardBinding.ivVpnNode, R.mipmap.ic_launcher, bean?.icon)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVpnDisConnFailed(failEvent: VpnDisconnectFailEvent?) {
        resetVpnSwitch()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onVpnLocationLoad(locationLoadEvent: VpnLocationLoadedEvent?) {
        EventBus.getDefault().removeStickyEvent(VpnLocationLoadedEvent::class.java)
        locationLoadEvent?.let {
            val mode = VpnUtils.getFitVpnMode(TopGoApplication.application)
            homeViewModel.setCurrentVpnMode(mode.mode)
            updateVpnModeText()
            val location = VpnUtils.getFitVpnLocation(TopGoApplication.application, mode)
            if (location != null) {
                updateVpnNodeIcon(location)
            }
        }
    }

    /**
     * Stores the location name as the current node and updates the card icons. A fixed location
     * shows its first dot's icon. Auto shows the auto badge plus the live dot's icon, which is
     * hidden when not connected.
     */
    fun updateVpnNodeIcon(currentVpnLocationBean: VpnLocationBean) {
        homeViewModel.setCurrentVpnNode(currentVpnLocationBean.name)
        if (!"Auto".equals(currentVpnLocationBean.name, ignoreCase = true)) {
            val dotBean =
                if (currentVpnLocationBean.vpnDotBeans.isNullOrEmpty()) null else currentVpnLocationBean.vpnDotBeans!![0]
            mVpnCardBinding.ivVpnAuto.visibility = View.GONE
            mVpnCardBinding.ivVpnNode.visibility = View.VISIBLE
            ImageLoadHelper.with(this).loadIcon(mVpnCardBinding.ivVpnNode, R.mipmap.ic_launcher, dotBean?.icon)
        } else {
            val dotBean = getCurrentVpnDot()
            mVpnCardBinding.ivVpnAuto.setImageResource(R.drawable.ic_vpn_node_auto)
            mVpnCardBinding.ivVpnAuto.visibility = View.VISIBLE
            mVpnCardBinding.ivVpnNode.visibility = if (dotBean != null) View.VISIBLE else View.GONE
            ImageLoadHelper.with(this).loadIcon(mVpnCardBinding.ivVpnNode, R.mipmap.ic_launcher, dotBean?.icon)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVpnLocationLoadFailed(failedEvent: VpnLocationLoadFailedEvent?) {
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onVpnNetworkChangeTips(changeEvent: VpnNetworkChangeEvent?) {
        EventBus.getDefault().removeStickyEvent(VpnNetworkChangeEvent::class.java)
        if (homeViewModel.isVpnOn()) {
            val vpnLocationPingManager = VpnLocationPingManager
            if (vpnLocationPingManager.getNotifyEnable() && changeEvent != null) {
                // Cached ping results no longer apply after a network change, so they are cleared
                // even when no dialog is shown.
                vpnLocationPingManager.clearUsePingResult()
                if (!homeViewModel.isAlreadyShowNeworkChangeTips()) {
                    val vpnTipsShowedTime = PreferenceStore.get(4, "Global").mmkv.getLong("vpn_tips_showed_time", 0L)
                    val current = System.currentTimeMillis()
                    // Example: with a window of 3,600,000 ms, a dialog last shown 1,800,000 ms ago
                    // is skipped, while one shown 4,000,000 ms ago is shown again and the time is
                    // stored.
                    if (current - vpnTipsShowedTime > vpnLocationPingManager.getPopUpFrequencyMillionSeconds()) {
                        val editor: SharedPreferences.Editor = PreferenceStore.get(4, "Global").mmkv
                        editor.putLong("vpn_tips_showed_time", current).apply()
                        homeViewModel.setAlreadyShowNeworkChangeTips(true)
                        DialogUtils.showAlert(
                            activity,
                            getString(R.string.vpn_network_change_tips),
                            2,
                            TopGoApplication.application.getString(R.string.vpn_network_change_tips_title),
                            TopGoApplication.application.getString(R.string.vpn_network_change_reconnect),
                            TopGoApplication.application.getString(R.string.vpn_network_change_ignore),
                            true,
                            false,
                            HomeDialogClickListener(this, 1),
                            CancelButtonListener(8)
                        )
                    }
                }
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onVpnNodeChange(nodeChangeEvent: VpnLocationChangeEvent?) {
        EventBus.getDefault().removeStickyEvent(VpnLocationChangeEvent::class.java)
        hideProgressDialog()
        isVpnSwitching = false
        nodeChangeEvent?.let {
            homeViewModel.setCurrentVpnNode(VpnPreferences.getNode())
            ToastUtils.showToast(
                if (it.isSuccess) R.string.home_vpn_node_change_success else R.string.home_vpn_node_change_failed
            )

            (activity as MainActivity).performVibrate()

            if (it.isSuccess.not()) {
                resetVpnUi()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVpnStatusUpdate(statusEvent: VpnConnectStatusEvent) {
        Logger.d(TAG)
        resetVpnSwitch()
        if (statusEvent.isConnected) {
            if (System.currentTimeMillis() - lastVpnStatusTime!! < 1000) {
                return
            }
        }
        mBinding.layoutNotifyInfo.onVpnStatusUpdate()
        lastVpnStatusTime = System.currentTimeMillis()
        mVpnCardBinding.tvVpnDuration.text = statusEvent.duration
        val ulBytes = statusEvent.flowUpSpeed
        val ulText = formatTraffic(ulBytes)
        mVpnCardBinding.tvVpnUpload.text = ulText
        val dlBytes = statusEvent.flowDownSpeed
        val dlText = formatTraffic(dlBytes)
        mVpnCardBinding.tvVpnDownload.text = dlText
        // Going off also clears the one-time network tip flag and the chart history, then lets
        // fixVpnStatus reset the card.
        homeViewModel.setVpnOn(statusEvent.isConnected)
        if (homeViewModel.isVpnOn().not()) {
            homeViewModel.setAlreadyShowNeworkChangeTips(false)
            homeViewModel.initVpnSpeedList(false)
            mBinding.layoutNotifyInfo.onVpnDisconnected()
            fixVpnStatus()
            return
        }
        homeViewModel.getVpnQpsQueue().offer((ulBytes + dlBytes).toFloat())
        // Counts only updates that passed the throttle while connected. The 16th one resets the
        // counter and runs the proxy check.
        if (++notifyRefreshCounter > 15) {
            notifyRefreshCounter = 0
            checkProxyNotify()
        }
    }

    /**
     * The label is full-tunnel only when the stored mode equals FULL. Every other value shows
     * split.
     */
    fun updateVpnModeText() {
        val text = getString((
                if (homeViewModel.getCurrentVpnMode() == VpnInfoBean.VpnMode.FULL.mode
                )
                    R.string.home_fp_vpn_mode_full
                else
                    R.string.home_fp_vpn_mode_split
                ))
        mVpnCardBinding.tvVpnMode.text = text
    }

    /**
     * Fills the settings dialog's node row, using the same rules as updateVpnNodeIcon. A null
     * location counts as not Auto, so the icon falls back to the launcher icon and the name is
     * left as it was.
     */
    fun updateVpnNodeView(locationBean: VpnLocationBean?, binding: DialogVpnSettingBinding) {
        locationBean?.let {
            it.name?.apply {
                homeViewModel.setCurrentVpnNode(this)
            }
        }
        val isAuto = "Auto".equals(locationBean?.name, ignoreCase = true)
        val tvNodeName = binding.tvVpnNodeName
        val ivNode = binding.ivVpnNode
        val ivAuto = binding.ivVpnAuto
        if (!isAuto) {
            val dotBean = if (locationBean?.vpnDotBeans.isNullOrEmpty()) null else locationBean?.vpnDotBeans!![0]
            ivAuto.visibility = View.GONE
            ivNode.visibility = View.VISIBLE
            ImageLoadHelper.with(this).loadIcon(ivNode, R.mipmap.ic_launcher, dotBean?.icon)
            dotBean?.apply {
                tvNodeName.text = name.toString()
            }
        } else {
            Logger.d(TAG)
            val dotBean = getCurrentVpnDot()
            ivAuto.visibility = View.VISIBLE
            ivNode.visibility = if (dotBean != null) View.VISIBLE else View.GONE
            ImageLoadHelper.with(this).loadIcon(ivNode, R.mipmap.ic_launcher, dotBean?.icon)
            dotBean?.apply {
                tvNodeName.text = name.toString()
            }
        }
    }

    /**
     * Returns the operator's current dot only when it reports a successful connection. Otherwise,
     * or when the status query throws, it returns null, so callers just hide the icon.
     */
    fun getCurrentVpnDot(): VpnLocationBean.VpnDotBean? {
        return try {
            val info = VpnOperatorImplKt.getInstance(true, true).getCurrentStatus()
            if (info != null && info.getEntity()?.getStatus() == ConnStatus.ConnStatusSuccess) {
                info.getLocation()?.currentDotBean
            } else {
                null
            }
        } catch (e: Exception) {
            Logger.e(TAG, "[-] get vpn status error = ", e)
            null
        }
    }

    /**
     * Changes the VPN mode from the settings dialog. The guard blocks another switch until
     * onVpnNodeChange clears it, and the progress dialog stays until then.
     */
    fun switchVpnMode(mode: VpnInfoBean.VpnMode, binding: DialogVpnSettingBinding, preLocationBean: VpnLocationBean, preMode: VpnInfoBean.VpnMode?) {
        if (isVpnSwitching) return
        showProgressDialog(false)
        isVpnSwitching = true
        homeViewModel.setCurrentVpnMode(mode.mode)
        updateVpnModeText()
        updateVpnModeView(mode.mode, binding)
        VpnPreferences.saveMode(mode)
        var locationBean: VpnLocationBean? = preLocationBean
        // With the same mode, the previous node is kept. With a new mode, the user is warned when
        // the current node is not available there and a fitting location for the new mode is
        // chosen instead.
        if (mode == preMode) {
            VpnPreferences.saveNode(preLocationBean.name)
        } else {
            // 获取当前模式的location
            if (!VpnUtils.isHasVpnNode(homeViewModel.getCurrentVpnNode(), mode)) {
                if (mode == VpnInfoBean.VpnMode.SPLIT) {
                    ToastUtils.showToast(R.string.vpn_err_not_support_split)
                } else {
                    ToastUtils.showToast(R.string.vpn_err_not_support_full)
                }
            }
            locationBean = VpnUtils.getFitVpnLocation(activity, mode)
        }
        updateVpnNodeView(locationBean, binding)
        (activity as MainActivity).changeVpnNode(VpnNodeChangeCallback(3))
    }

    /**
     * Exactly one of the two options is marked selected. It gets the selected check, the selected
     * label suffix and the selected image.
     */
    fun updateVpnModeView(mode: Int, binding: DialogVpnSettingBinding) {

        val isSelectedFull = mode == VpnInfoBean.VpnMode.FULL.mode
        binding.ivFullSelected.visibility = if (isSelectedFull) View.VISIBLE else View.GONE
        binding.ivSplitSelected.visibility = if (isSelectedFull) View.GONE else View.VISIBLE

        // update tv_vpn_mode_full
        binding.tvVpnModeFull.isSelected = isSelectedFull
        val fullText = if (isSelectedFull) getString(R.string.home_fp_vpn_mode_full) + getString(R.string.home_fp_vpn_config_mode_selected_label) else {
            getString(
                R.string.home_fp_vpn_mode_full
            )
        }
        binding.tvVpnModeFull.text = fullText
        // update tv_vpn_mode_split
        binding.tvVpnModeSplit.isSelected = !isSelectedFull
        val splitText: String =
            if (!isSelectedFull) getString(R.string.home_fp_vpn_mode_split) + getString(R.string.home_fp_vpn_config_mode_selected_label) else {
                getString(
                    R.string.home_fp_vpn_mode_split
                )
            }
        binding.tvVpnModeSplit.text = splitText

        // update iv_vpn_mode_full/iv_vpn_mode_split
        val fullImgRes = if (isSelectedFull) R.drawable.home_body_fp_vpn_mode_full_selected else R.drawable.home_body_fp_vpn_mode_full_not_selected
        binding.ivVpnModeFull.setImageResource(fullImgRes)
        val splitImgRes = if (isSelectedFull) R.drawable.home_body_fp_vpn_mode_split_not_selected else R.drawable.home_body_fp_vpn_mode_split_selected
        binding.ivVpnModeSplit.setImageResource(splitImgRes)
    }

    /**
     * Clicking "show all" opens the given list. The grid shows it four per row, and a null bean
     * leaves the section as it was.
     */
    fun showAppList(list: ApplicationListBean?) {
        list?.let { bean ->
            mBinding.tvShowAllApps.setOnClickListener(
                ClickDispatcher(
                    14, this,
                    bean
                )
            )
            mBinding.rvApps.layoutManager = HomeGridLayoutManager(activity, 4)
            val adapter = HomeFeatAdapter()
            adapter.submitList(bean.applications)
            mBinding.rvApps.adapter = adapter
        }
    }


    /**
     * Waits until onCreateView has run, then refreshes the OTP list on the main dispatcher.
     */
    fun refreshOtpLayout() {
        if (this::mBinding.isInitialized) {
            val otpLayout = mBinding.layoutOtp
            GlobalScope.launch(Dispatchers.Main) {
                otpLayout.refreshOtpList()
            }
        }
    }

    /**
     * Rebuilds the VPN card and OTP section of layoutHome. Both views are removed first, so
     * calling this again never adds a view that already has a parent.
     */
    fun setupVpnCard(vpnAuto: Boolean?) {
        mBinding.layoutHome.removeView(mVpnCardBinding.rootLayout)
        mBinding.layoutHome.removeView(mBinding.layoutOtp)
        val accountInfo = PreferenceStore.getInstance().getString("otp", "")
        val hasOtpFlag = otpPreferences.kv.decodeBool(otpPreferences.keyNeedVerify, false)
        // OTP counts as present when an account string is stored, when custom OTPs exist, or when
        // the need-verify flag is set.
        val hasOtp = !TextUtils.isEmpty(accountInfo) || homeViewModel.getCustomOtpCount() > 0 || hasOtpFlag
        if (vpnAuto != null && vpnAuto) {
            val vpnFirst = SettingPrefs.getBoolean("is_vpn_first", true)

            // Both views go at index 1, right after layoutHome's first child. The stored
            // is_vpn_first preference orders the two, and when it is false the OTP layout comes
            // first.
            if (!hasOtp) {
                mBinding.layoutHome.addView(mVpnCardBinding.rootLayout, 1)
            } else if (!vpnFirst) {
                mBinding.layoutHome.addView(mBinding.layoutOtp, 1)
                mBinding.layoutHome.addView(mVpnCardBinding.rootLayout, 2)
            } else {
                mBinding.layoutHome.addView(mVpnCardBinding.rootLayout, 1)
                mBinding.layoutHome.addView(mBinding.layoutOtp, 2)
            }
            // A point distance below 1 means the chart history was never set up, so it is built
            // before the adapter is attached.
            if (homeViewModel.getOnePontDistance() < 1.0f) {
                homeViewModel.initVpnSpeedList(true)
            }
            mVpnCardBinding.switchVpn.setOnCheckedChangeListener(SwitchListener(this))
            mLineChartAdapter = VpnLineChartAdapter()
            mVpnCardBinding.vChart.setSparkAnimator(null)
            mVpnCardBinding.vChart.setAdapter(mLineChartAdapter)
            mVpnCardBinding.vVpnSet.setOnClickListener(HomeClickListener(this, 1))
            val mode = VpnPreferences.getMode()
            homeViewModel.setCurrentVpnMode(mode.mode)
            updateVpnModeText()
            val currentLoc: VpnLocationBean? = VpnUtils.getFitVpnLocation(activity, mode)
            currentLoc?.apply {
                updateVpnNodeIcon(this)
            }
        } else if (hasOtp) {
            mBinding.layoutHome.addView(mBinding.layoutOtp, 1)
        }
    }

    /**
     * Re-enables the switch and hides both spinners once an operation has an outcome.
     */
    fun resetVpnSwitch() {
        mVpnCardBinding.switchVpn.isEnabled = true
        mVpnCardBinding.pbLeft.visibility = View.GONE
        mVpnCardBinding.pbRight.visibility = View.GONE
    }

    /**
     * Time of the last handled status update, used by the 1000 ms throttle in onVpnStatusUpdate.
     */
    var lastVpnStatusTime: Long? = 0L
    /**
     * Stored VPN status from SettingPrefs. -1 means none is set, and isVpnAutoSetting and the card
     * setup then use isVpnEnabledByUser.
     */
    var vpnMode = -1

    /**
     * Syncs the card with the real VPN state. It skips when isVpnAutoSetting is true and while a
     * connection is in progress, and otherwise starts or stops the operator's status queries.
     */
    fun fixVpnStatus() {
        Logger.d(TAG)
        if (isVpnAutoSetting()) return
        // A pending automatic-disconnect reason shows its toast only within 24 h (86,400,000 ms)
        // of the disconnect. Reasons 1, 2 and 3 map to the idle, overtime and intranet messages.
        // Any non-zero reason is then cleared, so it is reported only once.
        val state = MMKV.mmkvWithID("multi_process_kv").decodeInt("auto_disconnect_type")
        if (state != 0) {
            val disconnectTime = MMKV.mmkvWithID("multi_process_kv").decodeLong("auto_disconnect_time")
            val now = System.currentTimeMillis()
            if (now - disconnectTime < 24 * 60 * 60 * 1000) {
                when (state) {
                    1 -> {
                        ToastUtils.showToast(R.string.auto_disconnect_idle)
                    }

                    2 -> {
                        ToastUtils.showToast(R.string.auto_disconnect_overtime)
                    }

                    3 -> {
                        ToastUtils.showToast(R.string.auto_disconnect_intranet)
                    }

                }
            }
            MMKV.mmkvWithID("multi_process_kv").encode("auto_disconnect_type", 0)
            MMKV.mmkvWithID("multi_process_kv").encode("auto_disconnect_time", 0L)
        }
        val vpnInstance = VpnOperatorImplKt.getInstance(true, true)
        if (vpnInstance.isConnecting()) {
            Logger.d(TAG)
            return
        }

        try {
            val vpnState = vpnInstance.getCurrentStatus()
            val status = vpnState != null && vpnState.getEntity()?.getStatus() == ConnStatus.ConnStatusSuccess
            Logger.d(TAG)
            homeViewModel.setVpnOn(status)
            // Not connected: stop polling and show the off state. When connected but the network
            // is down, the UI is left as it was.
            if (!status) {
                vpnInstance.stopStatusQuery()
                resetVpnUi()
                return
            }
            if (NetworkStatusUtil.isNetworkAvailable(TopGoApplication.application)) {
                vpnInstance.startStatusQuery()
                setVpnConnectedUi()
                return
            }
        } catch (e: Exception) {
            Logger.e(TAG, "fixVpnStatus error", e)
            vpnInstance.stopStatusQuery()
            resetVpnUi()
        }
    }

    /**
     * Shows the card's disconnected state. The switch is set without firing its listener, the
     * chart data is cleared, and in Auto mode the node icon is hidden because no node is known.
     */
    fun resetVpnUi() {
        mVpnCardBinding.switchVpn.setCheckedNoEvent(false)
        mVpnCardBinding.vChart.setLineColor(Color.parseColor("#FFE6E8Eb"))
        mVpnCardBinding.layoutBg.visibility = View.VISIBLE
        mVpnCardBinding.vBgLine.setBackgroundResource(R.drawable.bg_vpn_line_off)
        mLineChartAdapter?.clearData()
        if ("Auto" == homeViewModel.getCurrentVpnNode()) {
            mVpnCardBinding.ivVpnNode.visibility = View.GONE
        }
        isVpnConnected = false
    }

    @JvmName("guestWifiViewModelForClicks")
    fun getGuestWifiViewModel(): GuestWifiViewModel {
        return guestWifiViewModel
    }

    /**
     * Shows or hides the offline tip and swaps the header background. Only callback calls also
     * sync the VPN: fixVpnStatus when online, or stop polling and reset the card when offline.
     */
    fun updateNetworkState(networkAvailable: Boolean, fromCallback: Boolean) {
        val visibility = if (networkAvailable) View.GONE else View.VISIBLE
        mBinding.tvTips.visibility = visibility
        mBinding.spaceTop.visibility = visibility
        mBinding.ivBg.setImageResource(if (networkAvailable) R.drawable.bg_home_head else R.drawable.bg_home_no_network)
        if (!fromCallback) return

        if (networkAvailable) {
            fixVpnStatus()
        } else {
            val vpnInstance = VpnOperatorImplKt.getInstance(true, true)
            vpnInstance.stopStatusQuery()
            resetVpnUi()
        }
    }

    /**
     * The apps section is shown only when the user has applications. The hire date is hidden in
     * every case.
     */
    fun updateUserInfo(userInfo: UserInfo?) {
        userInfo?.apply {
            if (!applications.isNullOrEmpty()) {
                mBinding.layoutApps.visibility = View.VISIBLE
            } else {
                mBinding.layoutApps.visibility = View.GONE
            }
            mBinding.tvHiredate.visibility = View.GONE
        }
    }

    /**
     * Asks to confirm a connect or disconnect. The switch's current state picks the wording and is
     * passed to the click listener.
     */
    fun showVpnConnectDialog() {
        val isVpnOn = mVpnCardBinding.switchVpn.isChecked
        DialogUtils
            .showDialog(
                activity,
                null,
                2,
                TopGoApplication.application.getString(if (isVpnOn) R.string.home_vpn_connect_dialog_title_disconnect else R.string.home_vpn_connect_dialog_title_connect),
                TopGoApplication.application.getString(if (isVpnOn) R.string.home_vpn_connect_dialog_action2_disconnect else R.string.home_vpn_connect_dialog_action2_connect),
                TopGoApplication.application.getString(R.string.dialog_cancel),
                true,
                true,
                0,
                0,
                VpnDialogClickListener(this, isVpnOn),
                CancelButtonListener(6)
            )
    }

    /**
     * The connected counterpart of resetVpnUi. The switch is set without firing its listener, and
     * the chart starts moving through updateSpeedChart.
     */
    fun setVpnConnectedUi() {
        mVpnCardBinding.switchVpn.setCheckedNoEvent(true)
        mVpnCardBinding.vChart.setBackgroundColor(Color.WHITE)
        mVpnCardBinding.vChart.setLineColor(Color.parseColor("#FF20E79B"))
        mVpnCardBinding.layoutBg.visibility = View.GONE
        mVpnCardBinding.vBgLine.setBackgroundResource(R.drawable.bg_vpn_line_on)
        isVpnConnected = true
        updateSpeedChart()
    }

    /**
     * Returns true when vpnMode is set to anything but 0, or when vpnMode is unset and the user
     * has not enabled the VPN. fixVpnStatus does nothing in that case.
     */
    fun isVpnAutoSetting(): Boolean {
        return if (vpnMode != -1) vpnMode != 0 else !isVpnEnabledByUser
    }

    /**
     * Moves the sparkline one point. It takes the next queued rate, or repeats the last point when
     * the queue is empty, scales it into a height band and capped at 34, drops the oldest point,
     * appends the new one, and slides the chart left by one point over a second.
     */
    fun updateSpeedChart() {
        var lastSpeed: Float? = homeViewModel.getVpnQpsQueue().poll()
        if (ActivityUtils.isEmpty(homeViewModel.getVpnSpeedList())) {
            homeViewModel.initVpnSpeedList(true)
        }
        if (lastSpeed == null) {
            lastSpeed = homeViewModel.getVpnSpeedList()?.last
        }
        var speedValue: Float? = null
        lastSpeed?.let {
            // scaled speed multiplied by the chart height of the current range
            val unitSpeed = when {
                it < 64 -> HomeViewModel.scaleSpeed(it, 64f) * 28.0f

                it < 128 -> HomeViewModel.scaleSpeed(it, 128f) * 32.0f

                it < 1024 -> HomeViewModel.scaleSpeed(it, 1024f) * 36.0f

                it < 32 * 1024 -> HomeViewModel.scaleSpeed(it / 1024, 32f) * 28.0f

                it < 128 * 1024 -> HomeViewModel.scaleSpeed(it / 1024, 128f) * 32.0f

                it < 1024 * 1024 -> HomeViewModel.scaleSpeed(it / 1024, 1024f) * 36.0f

                it < 2 * 1024 * 1024 -> HomeViewModel.scaleSpeed(it / 1024 / 1024, 2f) * 28.0f

                it < 5 * 1024 * 1024 -> HomeViewModel.scaleSpeed(it / 1024 / 1024, 5f) * 32.0f

                else -> HomeViewModel.scaleSpeed(it / 1024 / 1024, 10f) * 36.0f
            }
            speedValue = if (unitSpeed > 34) 34f else unitSpeed
        }

        homeViewModel.getVpnSpeedList()?.removeAt(0)
        speedValue?.apply {
            homeViewModel.getVpnSpeedList()?.add(this)
        }
        mLineChartAdapter?.updateData(homeViewModel.getVpnSpeedList())

        val translateAnimation: Animation = TranslateAnimation(
            0f,
            -homeViewModel.getOnePontDistance(),
            0f,
            0f
        )
        translateAnimation.duration = 1000L
        translateAnimation.fillAfter = true
        translateAnimation.interpolator = LinearInterpolator()
        translateAnimation.setAnimationListener(SpeedAnimationListener(this))
        mVpnCardBinding.vChart.startAnimation(translateAnimation)
    }

    /**
     * Shows a banner when a system proxy or another VPN is active. Another VPN is checked only
     * while this app's VPN is off. The VPN text is used when no proxy is set, and the message is
     * removed when neither is found.
     */
    fun checkProxyNotify() {
        val isProxyEnabled = AppUtils.isProxyEnabled()
        val isOtherVpnActive = if (homeViewModel.isVpnOn()) false else NetworkStatusUtil.isVpnTransportActive(TopGoApplication.application)
        if (proxyCheckMsg == null) {
            proxyCheckMsg = WsNotifyMsgBean()
            proxyCheckMsg?.id = "proxy_check_failed"
        }
        proxyCheckMsg?.let {
            if (!isProxyEnabled && !isOtherVpnActive) {
                notifyMsgList?.let { list ->
                    if (list.contains(it)) {
                        list.remove(it)
                    }
                }
            } else {
                val errMsg = getString(
                    R.string.diagnose_proxy_check_fail,
                    TopGoApplication.application.getString(R.string.app_name)
                )
                val vpnErrMsg = getString(
                    R.string.diagnose_proxy_vpn_check_fail,
                    TopGoApplication.application.getString(R.string.app_name)
                )
                proxyCheckMsg?.content = if (!isProxyEnabled) vpnErrMsg else errMsg
                if (notifyMsgList == null) {
                    notifyMsgList = ArrayList()
                }
                notifyMsgList?.let { list ->
                    if (!list.contains(it)) {
                        list.add(it)
                    }
                }
            }
            mBinding.layoutNotifyInfo.updateNotifyList(notifyMsgList)
        }
    }

    var mDeviceApplyDialog: CommonDialog? = null

    /**
     * Replaces the device-apply banner, fixed id "device_apply", and puts it at the front only
     * when applying is enabled and the strategy differs from the last ticket's.
     */
    fun addDeviceApplyNotify(data: DeviceTicketSettingBean) {
        val canApply = data.getEnable() && data.getStrategyKey() != data.getLastTicket()?.getStrategyKey()
        val msg = WsNotifyMsgBean()
        msg.id = "device_apply"
        msg.content = data.getGlobalHint()
        msg.type = "device_apply"
        msg.link = data.getH5Link()
        notifyMsgList ?: let {
            notifyMsgList = ArrayList()
        }
        notifyMsgList?.apply {
            if (contains(msg)) {
                remove(msg)
            }
            if (canApply) {
                add(0, msg)
            }
        }
        refreshNotifyList()
    }

    /**
     * Removes the banner by a new bean carrying only the id, so the removal matches through the
     * bean's equality rather than the same object.
     */
    fun removeDeviceApplyNotify() {
        val item = WsNotifyMsgBean()
        item.id = "device_apply"
        notifyMsgList?.apply {
            if (contains(item)) {
                remove(item)
            }
        }
        refreshNotifyList()
    }

    fun refreshNotifyList() {
        Logger.d(TAG)
        mBinding.layoutNotifyInfo.updateNotifyList(notifyMsgList)
    }

    /**
     * Decides between a banner and a dialog for device registration. Without the
     * device-registration lab, or without data, both are cleared.
     */
    fun handleDeviceTicket(data: DeviceTicketSettingBean?) {
        if (!homeViewModel.isLabHasDeviceReg() || data == null) {
            mDeviceApplyDialog?.dismiss()
            removeDeviceApplyNotify()
            return
        }

        val applyEnable = data.getEnable()

        // Toast types 1 and 3 ask for a dialog, and type 2 with a hint asks for a banner. Either
        // one needs the feature enabled and a strategy key that differs from the last ticket's.
        val needDialogVisible = applyEnable
                && data.getStrategyKey() != data.getLastTicket()?.getStrategyKey()
                && (data.getToastType() == 1 || data.getToastType() == 3)
        // add notify
        if (applyEnable && data.getToastType() == 2 && !TextUtils.isEmpty(
                data.getGlobalHint()
            )
        ) {
            if (data.getStrategyKey() !== data.getLastTicket()?.getStrategyKey()) {
                addDeviceApplyNotify(data)
            } else {
                removeDeviceApplyNotify()
            }
        } else {
            removeDeviceApplyNotify()
        }

        if (!needDialogVisible) {
            // The listener is cleared before dismissing, so closing the dialog here does not run
            // its dismiss handler.
            mDeviceApplyDialog?.setOnDismissListener(null)
            mDeviceApplyDialog?.dismiss()
            return
        }
        val shownDialog = mDeviceApplyDialog
        if (shownDialog != null && shownDialog.isShowing) {
            return
        }
        // The banner is removed before the dialog shows, so the same prompt never appears twice.
        removeDeviceApplyNotify()
        if (!ActivityUtils.isActivityAlive(activity)) {
            return
        }
        // show dialog
        val isForceDialog = data.getToastType() == 3 && data.getStrategyKey() != data.getLastTicket()?.getStrategyKey()
        val newDialog = DialogUtils.showDialog(
            activity,
            if (!data.getDescription().isNullOrEmpty()) data.getDescription() else getString(R.string.device_apply_dialog_desc),
            4,
            if (!data.getTitle().isNullOrEmpty()) data.getTitle() else getString(R.string.device_apply_title),
            getString(R.string.device_apply_dialog_btn),
            if (isForceDialog) null else getString(R.string.alert_negative_btn),
            !isForceDialog,
            false,
            0,
            0,
            UpgradeClickListener(1, data, this),
            CancelButtonListener(5),
        )
        mDeviceApplyDialog = newDialog
        newDialog?.setOnDismissListener(DeviceApplyDismissListener(this, data))
    }

    /**
     * Also runs the device-ticket check, since the lab list decides whether device registration
     * exists. It then builds the toolbox grid from the labs plus an optional feedback entry.
     */
    fun updateToolboxList(labInfoList: List<LabInfoBean>?) {
        handleDeviceTicket(deviceViewModel.getTicketSettingBean().value)

        val list = ArrayList<LabInfoBean>()
        if (labInfoList != null) {
            list.addAll(labInfoList)
        }
        // Only three listed activation codes can get the feedback entry, and only when the view
        // model does not hide it.
        val activateCode = PreferenceStore.getInstance().getGlobalString("activate_code")!!.lowercase(Locale.ROOT)
        val showFeedback = when (activateCode) {
            "tiktok", "douyin", "bytedance" -> {
                !homeViewModel.isHiddenFeedback()
            }

            else -> {
                false
            }
        }
        if (showFeedback) {
            val labInfo = LabInfoBean()
            labInfo.link = "corplink://feedback"
            list.add(labInfo)
        }

        // The toolbox section is hidden when the final list is empty.
        if (list.isNotEmpty()) {
            mBinding.layoutToolbox.visibility = View.VISIBLE
            mBinding.rvToolbox.layoutManager = HomeGridLayoutManager(activity, 4)
            val adapter = HomeFeatAdapter()
            adapter.submitList(list)
            mBinding.rvToolbox.adapter = adapter
            Logger.d("HomeFragment")
        } else {
            mBinding.layoutToolbox.visibility = View.GONE
        }
    }

    /**
     * Shows the guest card only when the guide flag is set and the stored guest setting has status
     * 0. With an account, it asks the view model to apply and fetch the record. Without one, it
     * shows the card with the apply button.
     */
    fun updateGuestWifiGuide(guide: CertAppliedBean?) {
        if (guide == null) return
        if (!guide.showGuestWifiGuide) {
            mBinding.layoutGuestCard.rootLayout.visibility = View.GONE
            return
        }
        val settingObject: Any? = PreferenceStore.getInstance().getObject("guest_wifi_setting", null)
        val settings = settingObject as? WifiSettingBean
        if (settings?.guestSetting?.status == 0) {
            if (settings.guestSetting?.hasAccount == true) {
                getGuestWifiViewModel().applyGuestWifi(null, null, null, 2)
            } else {
                updateGuestCard(null)
            }
        }
    }

    /**
     * The employee Wi-Fi card from the stored setting: shown while the employee Wi-Fi is enabled,
     * with the install entry while a stored certificate is not installed yet.
     */
    fun refreshWifiCard() {
        val setting = PreferenceStore.getInstance().getObject("guest_wifi_setting", null) as? WifiSettingBean
        val certStore = pendingNotifyStore.value
        mBinding.wifiCard.update(setting?.employeeSetting?.enable == true, !certStore.loadWifiCertPk12().isNullOrEmpty() && !certStore.hasWifiCert())
    }

    /**
     * Shows the guest card. A null record shows only the apply button, and a record shows its
     * expiry, status and the show/hide toggle.
     */
    fun updateGuestCard(record: GuestWifiRecordBean?) {
        mBinding.layoutGuestCard.rootLayout.visibility = View.VISIBLE
        mBinding.layoutGuestCard.rootLayout.setOnClickListener { activity?.let { Navigator.openUrl(it, "corplink://guest_wifi") } }
        val guests = getGuestWifiViewModel().getHasAppliedCert().value
        val hasGuest = guests != null && guests.hasAppliedCert
        val settingObject: Any? = PreferenceStore.getInstance().getObject("guest_wifi_setting", null)
        val setting = settingObject as? WifiSettingBean
        val wifiName = setting?.guestSetting?.wifiName

        val guestCard = mBinding.layoutGuestCard
        val wifiNameTv = guestCard.tvWifiName
        wifiNameTv.text = wifiName

        val spaceBottom = guestCard.spaceBottom
        val statusTv = guestCard.tvStatus
        val showTv = guestCard.tvShow
        val expireTv = guestCard.tvExpire
        val noPwdApplyBtn = guestCard.btnGuestWifiApply
        if (record == null) {
            noPwdApplyBtn.visibility = View.VISIBLE
            expireTv.visibility = View.GONE
            statusTv.visibility = View.GONE
            guestCard.layoutGuestWifiPwd.visibility = View.GONE
            showTv.visibility = View.GONE
            spaceBottom.visibility = View.VISIBLE
            noPwdApplyBtn.setOnClickListener(HomeClickListener(this, 7))
            return
        }

        // A stored -1 means the user never chose a state. The card then starts expanded only when
        // no certificate has been applied. Otherwise the stored value 1 means expanded.
        val isShowAll = guestCardPreferences.prefs.getInt("guest_card_show", -1)
        getGuestWifiViewModel().setGuestCardShowAll(if (isShowAll == -1) !hasGuest else isShowAll == 1)

        showTv.visibility = View.VISIBLE
        spaceBottom.visibility = View.GONE
        noPwdApplyBtn.visibility = View.GONE
        expireTv.visibility = View.VISIBLE
        updateGuestCardShowState(record)
        statusTv.visibility = View.VISIBLE
        record.expiration?.apply {
            // Expiration is in seconds, so it is multiplied by 1000 into milliseconds before
            // formatting as month-day hour:minute.
            val expireText = ActivityUtils.formatDate(this.toLong() * 1000L, "MM-dd HH:mm")
            expireTv.text = getString(R.string.wifi_guest_expire_label) + " $expireText"
        }

        showTv.setOnClickListener(ClickDispatcher(12, this@HomeFragment, record))
        guestCard.ivCopyPassword.setOnClickListener(ClickActionListener(1, guestCard, this@HomeFragment, record))
    }

    /**
     * Expanded shows the account and password, hides the divider and offers "hide". Collapsed
     * hides them and offers "show".
     */
    fun updateGuestCardShowState(record: GuestWifiRecordBean) {
        val guestCard = mBinding.layoutGuestCard
        if (getGuestWifiViewModel().isGuestCardShowAll()) {
            guestCard.layoutGuestWifiPwd.visibility = View.VISIBLE
            guestCard.tvGuestWifiPwd.text = record.password
            guestCard.tvGuestWifiAccount.text = record.account
            guestCard.vLine.visibility = View.GONE
            guestCard.tvShow.text = getString(R.string.guest_wifi_card_hide)
            guestCard.tvShow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arr_top_blue, 0)
            return
        }
        guestCard.layoutGuestWifiPwd.visibility = View.GONE
        guestCard.vLine.visibility = View.VISIBLE
        guestCard.tvShow.text = getString(R.string.guest_wifi_card_show)
        guestCard.tvShow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arr_down_blue, 0)
    }
}
