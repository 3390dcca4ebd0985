package com.bytedance.topgo.loginv2.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.bean.LoginAllConfigBean
import com.bytedance.topgo.bean.LoginAuthOrder
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.bean.ThirdPartyLoginInfoBean
import com.bytedance.topgo.bean.ThirdPartyLoginInfoGroupBean
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.fragment.LoginBaseAccountFragment
import com.bytedance.topgo.fragment.LoginPasswordSetFragment
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.passkey.viewmodel.PasskeyViewmodel
import com.bytedance.topgo.view.DialogUtils
import com.bytedance.topgo.view.PrivacyCheckboxGroupLayout
import com.bytedance.topgo.viewmodel.LoginViewModel
import com.bytedance.topgo.viewmodel.ThirdLoginViewModel
import com.sanqihuyu.corplink.R
import kotlin.jvm.internal.Ref
import unnamed.ActivityViewModelFactory
import unnamed.AuthOrderDialog
import unnamed.LoginV2ActivityAction
import unnamed.LoginV2ResultCallback
import unnamed.MultiCallbackListener
import unnamed.ResultCallback

/**
 * The sign-in screen. The server's login settings decide the methods it offers (the first one
 * shows, the others are a tap away) and whether an outside sign-in service is offered; the user
 * consents to the agreements before signing in. Each method's screen hands its result to
 * performLoginResult, which leads to the second factor, the RADIUS challenge or the main screen.
 * The outside service's redirect (corplink://login/third) comes back here.
 */
class LoginV2Activity : LoginV2BaseActivity() {
    val activityTag = "LoginV2Activity"
    val mThirdLoginViewModel: ThirdLoginViewModel by viewModels { LoginV2ActivityAction(this, 1).invoke() as ViewModelProvider.Factory }
    val passkeyViewModelLazy: Lazy<PasskeyViewmodel> = viewModels { LoginV2ActivityAction(this, 2).invoke() as ViewModelProvider.Factory }
    /** The sign-in method the user chose. */
    var currentOrder: LoginAuthOrder? = null
    private lateinit var privacyLayout: PrivacyCheckboxGroupLayout
    private lateinit var otherMethodsView: TextView
    private lateinit var thirdPartyView: TextView
    private lateinit var passkeyView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_v2)
        privacyLayout = findViewById(R.id.privacy_layout)
        otherMethodsView = findViewById(R.id.tv_login_other)
        thirdPartyView = findViewById(R.id.tv_login_third)
        otherMethodsView.setOnClickListener { showLoginOrders() }
        thirdPartyView.setOnClickListener { startThirdPartyFromConfig() }
        passkeyView = findViewById(R.id.tv_login_passkey)
        passkeyView.setOnClickListener { startPasskeyLogin() }
        val viewModel = loginViewModel()
        viewModel.loginAllConfig.observe(this) { applyLoginConfig(it) }
        viewModel.userInfoData.observe(this) { LoginV2ResultCallback(this, 1).invoke(it) }
        if (savedInstanceState == null) {
            showLoadingDialog()
            viewModel.getLoginConfig()
            viewModel.getLoginAgreement(LoginV2ResultCallback(this, 10), LoginV2ResultCallback(this, 8))
        }
        handleRedirect(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleRedirect(intent)
    }

    private fun applyLoginConfig(config: LoginAllConfigBean) {
        hideLoadingDialog()
        val orders = config.loginSetting?.loginOrders.orEmpty()
        otherMethodsView.isVisible = orders.size > 1
        thirdPartyView.isVisible = !config.thirdPartyLoginInfo.isNullOrEmpty()
        passkeyView.isVisible = config.loginSetting?.passkeyEnabled == true
        // The account screens show the agreements themselves.
        privacyLayout.isVisible = config.loginSetting?.isV1Login != true
        orders.firstOrNull()?.let { loginWithOrder(LoginAuthOrder(it)) }
    }

    /** The screen of a sign-in method ("password", "ldap", "radius", "mobile" or "email"); an unknown one is ignored. */
    fun loginWithOrder(order: LoginAuthOrder) {
        val v1Login = loginViewModel().mLoginSettingData.value?.isV1Login == true
        val destination = when (order.type) {
            "password" -> if (v1Login) R.id.loginAccountFragment else R.id.loginV2FeilianFragment
            "ldap" -> if (v1Login) R.id.loginAccountLdapFragment else R.id.loginV2LdapFragment
            "radius" -> if (v1Login) R.id.loginAccountRadiusFragment else R.id.loginV2RadiusFragment
            "mobile" -> R.id.loginV2FeilianMobileFragment
            "email" -> R.id.loginV2FeilianEmailFragment
            else -> return
        }
        currentOrder = order
        // A result an earlier screen left must not lead on from the new one (LdapResultCallback).
        loginViewModel().mLoginV2Result.value = null
        val navController = findNavController(R.id.login_v2_nav_host)
        if (navController.currentDestination?.id != destination) {
            navController.navigate(destination, null, NavOptions.Builder().setPopUpTo(R.id.nav_login_v2, true).build())
        }
    }

    /** The other sign-in methods to choose from (MultiCallbackListener 8 leads on). */
    private fun showLoginOrders() {
        val orders = loginViewModel().mLoginSettingData.value?.loginOrders ?: return
        val dialogRef = Ref.ObjectRef<AuthOrderDialog>()
        dialogRef.element = AuthOrderDialog(this, orders, MultiCallbackListener(8, this, dialogRef))
        dialogRef.element.show()
    }

    /** The sign-in screen's agreements (null when they could not be had: nothing to consent to). */
    fun performAgreementInfo(agreementBean: AgreementBean?) {
        loginViewModel().mCurrentAgreementBean = agreementBean
        privacyLayout.setAgreements(agreementBean?.agreementList, null)
    }

    /** Whether the user consented to every agreement shown. */
    fun isPrivacyAgreed(): Boolean {
        val items = loginViewModel().mCurrentAgreementBean?.agreementList
        return items.isNullOrEmpty() || items.all { it.isAgreed }
    }

    /** Asks for the consent to the agreements; agreeing checks them and runs onAgree, cancelling ends the loading. */
    fun showPrivacyDialog(onAgree: () -> Unit) {
        val items = loginViewModel().mCurrentAgreementBean?.agreementList.orEmpty()
        val links = items.joinToString("、") { "<a href=\"${it.link}\">${TextUtils.htmlEncode(it.copy ?: "")}</a>" }
        DialogUtils.showProtocolDialog(this, getString(R.string.login_privacy_message, links), getString(R.string.login_privacy_title),
            getString(R.string.login_privacy_agree), null, {
                items.forEach { it.isAgreed = true }
                privacyLayout.setAgreements(items, null)
                onAgree()
            }, { LoginV2ActivityAction(this, 0).invoke() })
    }

    override fun agreedKeys(): IntArray? = loginViewModel().mCurrentAgreementBean?.allAgreedProtocolKeys

    /** An account screen's sign-in is saved through that screen (MultiCallbackListener 5), a new password's through 7. */
    override fun signedCallback(userInfo: UserInfo): ResultCallback {
        val screen = supportFragmentManager.findFragmentById(R.id.login_v2_nav_host)?.childFragmentManager?.primaryNavigationFragment
        return when (screen) {
            is LoginBaseAccountFragment -> MultiCallbackListener(5, userInfo, screen)
            is LoginPasswordSetFragment -> MultiCallbackListener(7, userInfo, screen)
            else -> super.signedCallback(userInfo)
        }
    }

    /** The initial password is given again here (LoginInitPwdFragment), then a new one is set. */
    override fun changeInitPassword(account: String?, next: LoginV2Result.LoginV2NextBean) {
        val initViewModel = ViewModelProvider(this, ActivityViewModelFactory(this))[LoginViewModel::class.java]
        initViewModel.account = account
        initViewModel.mLoginPlatform = "feilian"
        initViewModel.loginSetting = loginViewModel().mLoginSettingData.value
        loginViewModel().mLoginPlatform = "feilian"
        loginViewModel().canSkip = next.canSkip
        findNavController(R.id.login_v2_nav_host).navigate(R.id.loginInitPwdFragment)
    }

    /** The outside sign-in services of the login settings, each with a fresh PKCE verifier (LoginV2ResultCallback 2). */
    private fun startThirdPartyFromConfig() {
        val group = ThirdPartyLoginInfoGroupBean()
        group.authInfo = loginViewModel().loginAllConfig.value?.thirdPartyLoginInfo
        group.currentCodeVerifier = mThirdLoginViewModel.newCodeVerifier()
        LoginV2ResultCallback(this, 2).invoke(group)
    }

    /** Sign-in with a passkey of this device, after the consent: the server's challenge goes on through LoginV2ResultCallback 6. */
    private fun startPasskeyLogin() {
        val start = {
            showLoadingDialog()
            passkeyViewModelLazy.value.beginLogin(LoginV2ResultCallback(this, 6))
        }
        if (isPrivacyAgreed()) start() else showPrivacyDialog(start)
    }

    /** Opens the first service's authorize page with the S256 challenge of verifier; its redirect comes back to onNewIntent. */
    fun startThirdPartyLogin(verifier: String, authInfo: List<ThirdPartyLoginInfoBean>?) {
        val service = authInfo?.firstOrNull() ?: return
        startActivity(Intent(Intent.ACTION_VIEW, mThirdLoginViewModel.authorizeUri(service, verifier)))
    }

    private fun handleRedirect(intent: Intent?) {
        val uri = intent?.data ?: return
        if (uri.scheme == "corplink" && uri.host == "login" &&
            mThirdLoginViewModel.finishLogin(uri, loginViewModel(), LoginV2ResultCallback(this, 4))) {
            showLoadingDialog()
        }
    }

    /** A sign-in answer in its envelope (outside service, passkey): code 0 leads on, another code shows the server's message. */
    fun performAuthResultV2(response: BaseResponse<*>?) {
        hideLoadingDialog()
        if (response == null) {
            return
        }
        if (response.code == 0) {
            performLoginResult(loginViewModel().mCurrentAccount, response.data as LoginV2Result?)
        } else {
            loginViewModel().handleNetworkError(ActionError(response.code, response.message, response.action, response.logoutReason))
        }
    }

    companion object {
        /** The outside services to choose from (one starts at once); a custom one refreshes its settings first (MultiCallbackListener 9). */
        @JvmStatic
        fun showThirdPartyLoginList(activity: LoginV2Activity, authInfo: List<ThirdPartyLoginInfoBean>?, group: ThirdPartyLoginInfoGroupBean) {
            val services = authInfo ?: return
            val start = { service: ThirdPartyLoginInfoBean ->
                if (service.isCustom) {
                    MultiCallbackListener(9, activity, service).handleResult(true)
                } else {
                    activity.startThirdPartyLogin(group.currentCodeVerifier, listOf(service))
                }
            }
            if (services.size == 1) {
                start(services[0])
            } else if (services.isNotEmpty()) {
                AlertDialog.Builder(activity).setTitle(R.string.login_third_party)
                    .setItems(services.map { it.fullTitle }.toTypedArray()) { _, which -> start(services[which]) }
                    .show()
            }
        }
    }
}
