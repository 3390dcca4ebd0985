/*
 * Robolectric tests that drive the sign-in screens from start to finish against a StandInServer,
 * which setUp starts and activateWith makes the app use, and which tearDown stops. The helpers do
 * the user's part of each test. They launch LoginV2Activity and wait for its settings and
 * agreements, and they find the step now shown inside a nav host fragment. They also type into
 * fields, press buttons, and poll the main looper until a condition holds or another activity has
 * been started. The tests cover password sign-in, SMS, OTP and radius second steps, SMS code
 * sign-in with a country code, the account screen of login version v1 with agreements, and
 * third-party sign-in that returns through a redirect.
 */
package com.bytedance.topgo.loginv2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.activity.home
import com.bytedance.topgo.activity.waitFor
import com.bytedance.topgo.bean.OTPBean
import com.bytedance.topgo.fragment.LoginAccountFragment
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.bytedance.topgo.loginv2.activity.LoginV2CountryCodeActivity
import com.bytedance.topgo.loginv2.activity.LoginV2MfaActivity
import com.bytedance.topgo.loginv2.activity.LoginV2RadiusChallengeActivity
import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianMobileFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianPwdFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaMobileFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaOTPFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2RadiusFragment
import com.bytedance.topgo.network.activateWith
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.widget.HomeOtpLayout
import com.sanqihuyu.corplink.R
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.tls.HandshakeCertificates
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import unnamed.AppComponents
import unnamed.AuthOrderDialog
import unnamed.PreferenceStore

/**
 * Robolectric lets activities, dialogs and toasts run on the JVM; the helpers idle the main looper
 * themselves so that callbacks posted from network threads run.
 */
@RunWith(RobolectricTestRunner::class)
class LoginV2ActivityTest {
    /**
     * Started again for every test in setUp, so no server state carries over from one test to the
     * next.
     */
    private lateinit var server: StandInServer
    /**
     * A getter, so each use reads the application that Robolectric made for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = StandInServer.start()
        activateWith(server)
        // Both send times live on the application class and outlive a single test, so they are
        // zeroed here. The SMS step test waits for lastMobileCodeSendTime to become non-zero as
        // its sign that a code went out, which works only if it starts at zero.
        TopGoApplication.lastSmsSendTime = 0
        TopGoApplication.lastMobileCodeSendTime = 0
    }

    @After
    fun tearDown() {
        // Stops the server so its port and threads do not leak into the next test.
        server.shutdown()
    }

    /**
     * Polls for up to 15 s. Each pass sleeps 20 ms so network threads can answer, then idles the
     * main looper so posted callbacks and LiveData updates run. The condition is read once more in
     * the assert, so the test fails if the condition is still false at the deadline.
     */
    private fun settle(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    /** Opens sign-in as sign-out does, and waits for the login settings and agreements. */
    private fun launch(): LoginV2Activity {
        // setup() takes the activity through create, start, resume and visible, so the first step
        // of the nav graph exists before the wait below.
        val activity = Robolectric.buildActivity(LoginV2Activity::class.java, Intent(app, LoginV2Activity::class.java)).setup().get()
        // Both values are filled from server answers, so the screen is used only once both are
        // non-null.
        settle { activity.loginViewModel().loginAllConfig.value != null && activity.loginViewModel().mCurrentAgreementBean != null }
        return activity
    }

    /**
     * The fragment at the host id holds the steps in its child fragment manager, and that
     * manager's primary navigation fragment is the step shown now. Returns null if no fragment
     * sits at that id.
     */
    private fun screen(activity: androidx.fragment.app.FragmentActivity, host: Int): Fragment? =
        activity.supportFragmentManager.findFragmentById(host)?.childFragmentManager?.primaryNavigationFragment

    private fun type(fragment: Fragment, id: Int, text: String) = fragment.requireView().findViewById<EditText>(id).setText(text)

    /**
     * LoadingButton keeps its clickable view in a binding, so the click goes to binding.root
     * rather than to the button itself.
     */
    private fun press(fragment: Fragment, id: Int) = fragment.requireView().findViewById<LoadingButton>(id).binding.root.performClick()

    /**
     * The agreement check box is taken to be the first child of privacy_layout. performClick
     * toggles it, so a second call would uncheck it.
     */
    private fun consent(activity: LoginV2Activity) = (activity.findViewById<android.view.ViewGroup>(R.id.privacy_layout).getChildAt(0) as CheckBox).performClick()

    /**
     * Works like settle, but it polls Robolectric's record of activities started from this one and
     * returns the first intent found, or null after the timeout instead of failing.
     * nextStartedActivity removes the intent it returns, so each intent is seen only once.
     */
    private fun nextStarted(activity: Activity, until: Long = 15000): Intent? {
        var intent: Intent? = null
        val end = System.currentTimeMillis() + until
        while (intent == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(activity).nextStartedActivity
        }
        return intent
    }

    /** Account step, then the password step with the given password. */
    private fun signInWithPassword(activity: LoginV2Activity, account: String, password: String) {
        // The first step shown must be the account step of the password flow; the !! fails the
        // test at once if no step is shown.
        val accountStep = screen(activity, R.id.login_v2_nav_host)!!
        type(accountStep, R.id.et_login_account, account)
        press(accountStep, R.id.login_btn_next)
        // The move to the password step can wait on a server answer, so typing waits until that
        // step is the primary fragment.
        settle { screen(activity, R.id.login_v2_nav_host) is LoginV2FeilianPwdFragment }
        val passwordStep = screen(activity, R.id.login_v2_nav_host)!!
        type(passwordStep, R.id.password_input, password)
        // This only presses the button. The caller waits for whatever follows, whether a dialog, a
        // toast or a new activity.
        press(passwordStep, R.id.login_btn_next)
    }

    @Test
    fun passwordSignInWithConsentEndsOnTheMainScreen() {
        // With no second factor required, the right password leads straight to the main screen.
        server.loginMfaRequired = false
        val activity = launch()

        signInWithPassword(activity, "user1", "secret1")
        // No consent yet: the agreements dialog asks for it, and agreeing goes on.
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The dialog's positive button lets sign-in go on; the main screen's intent is the first
        // activity started after it.
        val main = nextStarted(activity)!!

        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // from_login marks the main screen as opened by sign-in.
        assertTrue(main.getBooleanExtra("from_login", false))
        assertTrue(server.signIn.sessions.isNotEmpty())
        // The session has to be stored on the app side as well, not only created on the server.
        assertNotNull(AppComponents.getInstance().getCookie("corplink_session"))
        // The main screen is built from the very intent that sign-in started, and its welcome text
        // has to show the user name the server returns.
        val mainScreen = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        assertTrue(waitFor(15) { home(mainScreen).mBinding.tvWelcome.text.contains(server.userName) })
    }

    @Test
    fun theFormRefusesAnEmptyAccountAndTheServerAWrongPassword() {
        val activity = launch()
        consent(activity)
        val accountStep = screen(activity, R.id.login_v2_nav_host)!!
        // Counted before the press, so the next assert shows that the empty-account check made no
        // request.
        val requests = server.server.requestCount

        press(accountStep, R.id.login_btn_next)
        assertEquals(app.getString(R.string.login_account_input_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(requests, server.server.requestCount)

        // A wrong password does reach the server, whose error text comes back as a toast.
        signInWithPassword(activity, "user1", "wrong")
        settle { ShadowToast.showedToast("wrong account or password") }
        // After the refusal, no screen has been started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** Password sign-in of a user with a second factor: the MFA screen it leads to. */
    private fun mfaScreen(vararg methods: String): LoginV2MfaActivity {
        // Replaces the second factors the server offers, in this order, before the sign-in that
        // asks for them.
        server.signIn.mfaMethods.clear()
        server.signIn.mfaMethods.addAll(methods)
        val activity = launch()
        // Consent is given first, so no agreements dialog comes between the password step and the
        // MFA screen.
        consent(activity)
        signInWithPassword(activity, "user1", "secret1")
        val mfa = nextStarted(activity)!!
        assertEquals(LoginV2MfaActivity::class.java.name, mfa.component!!.className)
        // The MFA screen is built from the intent sign-in started, as the system would start it.
        return Robolectric.buildActivity(LoginV2MfaActivity::class.java, mfa).setup().get()
    }

    @Test
    fun smsSecondFactorRefusesAWrongCodeAndFinishesWithTheRightOne() {
        val mfa = mfaScreen("mobile", "otp")
        // Waits both for the SMS step and for the server to record a code for user1, which shows
        // the step sent a code without being asked.
        settle { screen(mfa, R.id.login_v2_mfa_nav_host) is LoginV2MfaMobileFragment && server.sentCodes.containsKey("user1") }
        val step = screen(mfa, R.id.login_v2_mfa_nav_host) as LoginV2MfaMobileFragment
        // The code field is the first child of the input layout.
        val input = step.mBinding.mfaCodeInputLayout.getChildAt(0) as EditText

        // A one-digit code is refused by the server: a toast shows the error and nothing is
        // started.
        input.setText("1")
        step.mBinding.loginBtnNext.binding.root.performClick()
        settle { ShadowToast.showedToast("wrong code") }
        assertNull(shadowOf(mfa).nextStartedActivity)

        // The code the server recorded for this user is entered next.
        input.setText(server.sentCodes["user1"])
        step.mBinding.loginBtnNext.binding.root.performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(mfa)!!.component!!.className)
        // After success, ur_full in the preferences must hold the user name from the server.
        assertEquals(server.userName, PreferenceStore.getInstance().getString("ur_full", null))
    }

    @Test
    fun anSmsStepShownAgainAnswersASentCodeOnce() {
        val mfa = mfaScreen("mobile", "otp")
        // A non-zero lastMobileCodeSendTime shows that the step's own first send has already
        // happened.
        settle { screen(mfa, R.id.login_v2_mfa_nav_host) is LoginV2MfaMobileFragment && TopGoApplication.lastMobileCodeSendTime != 0L }
        val step = screen(mfa, R.id.login_v2_mfa_nav_host) as LoginV2MfaMobileFragment
        // its view made again, as on a return from the back stack
        step.parentFragmentManager.beginTransaction().detach(step).commitNow()
        // Detaching and then attaching with commitNow builds the step's view again at once, so its
        // view setup runs a second time on the same view model.
        step.parentFragmentManager.beginTransaction().attach(step).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        // The count is taken after the rebuild, so it covers only toasts from the send below.
        val toasts = ShadowToast.shownToastCount()

        // One more send through the view model the step shares; the test expects exactly one toast
        // for it.
        step.viewModel.sendMfaCode("feilian", "mobile", "user1")
        settle { ShadowToast.shownToastCount() > toasts }
        // An extra idle gives any second toast queued behind the first a chance to appear before
        // the count is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // Example: with 3 toasts before the send, the count must be 4, not 5.
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals(app.getString(R.string.login_send_sms_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun otpSecondFactorChosenOnTheMfaScreenFinishesSignIn() {
        val mfa = mfaScreen("email", "otp")
        // The MFA screen lists the offered methods as children of ll_mfa_types, each tagged with
        // its method name.
        val types = mfa.findViewById<android.widget.LinearLayout>(R.id.ll_mfa_types)
        (0 until types.childCount).map { types.getChildAt(it) }.first { it.tag == "otp" }.performClick()
        settle { screen(mfa, R.id.login_v2_mfa_nav_host) is LoginV2MfaOTPFragment }
        val step = screen(mfa, R.id.login_v2_mfa_nav_host)!!
        // The code is computed from the same secret the server holds, with 6 digits and a
        // 30-second period.
        val bean = OTPBean().apply { secret = server.otpSecret; digits = 6; period = 30 }

        type(step, R.id.et_mfa_input, HomeOtpLayout.code(bean))
        press(step, R.id.login_btn_next)

        assertEquals(MainActivity::class.java.name, nextStarted(mfa)!!.component!!.className)
    }

    @Test
    fun radiusSignInFinishesAfterTheChallengeAnswer() {
        // No second factor, so the right challenge answer ends on the main screen.
        server.loginMfaRequired = false
        val activity = launch()
        consent(activity)
        // tv_login_other opens a dialog that lists the other sign-in methods.
        activity.findViewById<View>(R.id.tv_login_other).performClick()
        val orders = (ShadowDialog.getLatestDialog() as AuthOrderDialog).list
        // The dialog's list is measured and laid out by hand so that its rows exist as child views
        // and can be searched.
        orders.measure(0, 0); orders.layout(0, 0, 600, 2000)
        (0 until orders.childCount).map { orders.getChildAt(it) as TextView }.first { it.text == "radius" }.performClick()
        settle { screen(activity, R.id.login_v2_nav_host) is LoginV2RadiusFragment }
        val radius = screen(activity, R.id.login_v2_nav_host)!!
        type(radius, R.id.et_radius_account, "radius1")
        type(radius, R.id.password_input_radius, "rpass1")
        press(radius, R.id.login_btn_radius)
        // Right radius credentials lead to the challenge screen, not yet to the main screen.
        val challengeIntent = nextStarted(activity)!!
        assertEquals(LoginV2RadiusChallengeActivity::class.java.name, challengeIntent.component!!.className)
        val challenge = Robolectric.buildActivity(LoginV2RadiusChallengeActivity::class.java, challengeIntent).setup().get()

        // A wrong answer is refused with a toast, and then the answer the server expects is
        // entered.
        challenge.binding.challengeInput.setText("1")
        challenge.binding.submitButton.binding.root.performClick()
        settle { ShadowToast.showedToast("wrong challenge answer") }
        challenge.binding.challengeInput.setText(server.signIn.radiusChallengeAnswer)
        challenge.binding.submitButton.binding.root.performClick()

        assertEquals(MainActivity::class.java.name, nextStarted(challenge)!!.component!!.className)
    }

    @Test
    fun smsCodeSignInWithACountryCodeFromTheList() {
        server.loginMfaRequired = false
        // Putting mobile first in the login orders makes the mobile step the first screen shown.
        server.signIn.loginOrders.add(0, "mobile")
        server.signIn.userMobile = "+447700900000"
        val activity = launch()
        consent(activity)
        val mobile = screen(activity, R.id.login_v2_nav_host) as LoginV2FeilianMobileFragment
        (mobile.mBinding.phoneInput.getChildAt(0)).performClick()
        // The first child of the phone input opens the country code list as a separate activity.
        val pick = nextStarted(activity)!!
        assertEquals(LoginV2CountryCodeActivity::class.java.name, pick.component!!.className)
        val picker = Robolectric.buildActivity(LoginV2CountryCodeActivity::class.java, pick).setup().get()
        val list = picker.findViewById<ListView>(R.id.lv_country_code)
        // The list's adapter is set only after loading, so the search waits for it.
        settle { list.adapter != null }
        // Picks the first row whose text contains +44.
        list.performItemClick(null, (0 until list.adapter.count).first { "+44" in list.adapter.getItem(it).toString() }, 0)
        // Robolectric does not deliver results between activities by itself, so the picker's
        // result intent is handed to the login activity as the answer to that start.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        // The picked code must now show in the phone input.
        assertEquals("+44", mobile.mBinding.phoneInput.countryCode)

        (mobile.mBinding.phoneInput.getChildAt(1) as EditText).setText("7700900000")
        (mobile.mBinding.codeInput.getChildAt(1)).performClick()
        // The send button is the second child of the code input. The server records a code under
        // the full number with the +44 prefix, which shows that the picked country code was used.
        settle { server.sentCodes.containsKey("+447700900000") }
        (mobile.mBinding.codeInput.getChildAt(0) as EditText).setText(server.sentCodes["+447700900000"])
        mobile.mBinding.loginButton.binding.root.performClick()

        assertEquals(MainActivity::class.java.name, nextStarted(activity)!!.component!!.className)
    }

    @Test
    fun accountScreenAsksForTheAgreementsAndSignsThemAfterSignIn() {
        // Login version v1 makes the first step the LoginAccountFragment account screen instead of
        // the step-by-step one.
        server.signIn.loginVersion = "v1"
        // One unsigned agreement on the server, which is to be signed after sign-in.
        server.unsignedAgreements[1] = "https://example.com/agreement/1"
        val activity = launch()
        val account = screen(activity, R.id.login_v2_nav_host)!!
        assertTrue(account is LoginAccountFragment)
        type(account, R.id.et_account, "user1")
        type(account, R.id.et_password, "secret1")

        press(account, R.id.btn_account_login)
        // The idle lets the agreements dialog appear before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The consent check box lies somewhere in the dialog's view tree and is found by
        // checkBoxIn.
        checkBoxIn(dialog.window!!.decorView)!!.performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        assertEquals(MainActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        assertEquals(server.userName, PreferenceStore.getInstance().getString("ur_full", null))
        // After sign-in, the otp preference must hold an otpauth URI.
        assertTrue(PreferenceStore.getInstance().getString("otp", null)!!.startsWith("otpauth://"))
        // The server's list empties only if the app signed the agreement after sign-in.
        assertTrue(server.unsignedAgreements.isEmpty())
    }

    /**
     * Searches depth first and returns the first CheckBox in child order, or null if there is
     * none.
     */
    private fun checkBoxIn(view: View): CheckBox? = when (view) {
        is CheckBox -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { checkBoxIn(view.getChildAt(it)) }
        else -> null
    }

    /** The outside service's authorize page as a browser follows it: its redirect back. */
    private fun authorize(activity: LoginV2Activity): Intent {
        // The third-party button opens the authorize page as an ACTION_VIEW intent meant for a
        // browser.
        val page = nextStarted(activity)!!
        assertEquals(Intent.ACTION_VIEW, page.action)
        // Trusts only the server's own certificate, so the TLS connection to it works without the
        // platform's certificates.
        val trust = HandshakeCertificates.Builder().addTrustedCertificate(StandInServer.certificate().certificate).build()
        // Redirects are not followed, so the 302 and its Location header can be taken as the
        // server sent them.
        val browser = OkHttpClient.Builder().followRedirects(false).sslSocketFactory(trust.sslSocketFactory(), trust.trustManager).build()
        browser.newCall(Request.Builder().url(page.data.toString()).build()).execute().use {
            assertEquals(302, it.code)
            // The Location is returned as the view intent that a browser would hand to the app.
            return Intent(Intent.ACTION_VIEW, Uri.parse(it.header("Location")))
        }
    }

    @Test
    fun thirdPartySignInChecksTheVerifierAndFinishesAfterTheRedirect() {
        // A custom service: its settings are fetched again before each sign-in.
        server.signIn.providerCustom = true
        // The controller is kept so that redirects can be delivered with newIntent, as a browser
        // does when it returns to the running activity.
        val controller = Robolectric.buildActivity(LoginV2Activity::class.java, Intent(app, LoginV2Activity::class.java)).setup()
        val activity = controller.get()
        settle { activity.loginViewModel().loginAllConfig.value != null && activity.loginViewModel().mCurrentAgreementBean != null }
        val third = activity.findViewById<View>(R.id.tv_login_third)

        // The positive button of the dialog that follows starts the sign-in toward the authorize
        // page.
        third.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val redirect = authorize(activity)
        // Overwrites the verifier the app kept for this sign-in, so the check of it against the
        // redirect fails.
        activity.mThirdLoginViewModel.currentCodeVerifier = "not-the-verifier-of-this-sign-in-0123456789"
        controller.newIntent(redirect)
        settle { ShadowToast.showedToast("invalid code verifier") }
        // The failed check starts no screen.
        assertNull(shadowOf(activity).nextStartedActivity)

        // A second attempt, with nothing overwritten, completes sign-in through its own redirect.
        third.performClick()
        controller.newIntent(authorize(activity))
        assertEquals(MainActivity::class.java.name, nextStarted(activity)!!.component!!.className)
    }
}
