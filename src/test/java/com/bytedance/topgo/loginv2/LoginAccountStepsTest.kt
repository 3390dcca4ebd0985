/*
 * Robolectric tests that walk sign-in from the launcher, through SplashActivity into
 * LoginV2Activity, and on through the account steps against a StandInServer. The steps are
 * password reset by email or SMS code, an initial password to replace or skip, a unit from a list
 * or by code, a no-permission refusal, and sign-in through a web page. Helpers find the current
 * step as the navigation host's primary fragment and poll the main looper until a condition holds.
 * Started activities are read with nextStarted and built with open.
 */
package com.bytedance.topgo.loginv2

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bytedance.topgo.activity.LoginByWebActivity
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.activity.SplashActivity
import com.bytedance.topgo.activity.home
import com.bytedance.topgo.activity.waitFor
import com.bytedance.topgo.fragment.LoginErrorTipsFragment
import com.bytedance.topgo.fragment.LoginInitPwdFragment
import com.bytedance.topgo.fragment.LoginPasswordSetFragment
import com.bytedance.topgo.loginv2.activity.LoginChooseUnitActivity
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.bytedance.topgo.loginv2.activity.LoginV2ResetPwdActivity
import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianPwdFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaEmailFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaMobileFragment
import com.bytedance.topgo.network.activateWith
import com.bytedance.topgo.view.CodeInputLayout
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.view.SetPasswordInputLayout
import com.sanqihuyu.corplink.R
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.tls.HandshakeCertificates
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import unnamed.PreferenceStore

/** Sign-in's account steps after the first factor, from the sign-in screen as the app opens it. */
@RunWith(RobolectricTestRunner::class)
class LoginAccountStepsTest {
    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = StandInServer.start()
        // Turning login MFA off lets the password step finish without a second factor, so the
        // account steps under test come straight after it.
        server.loginMfaRequired = false
        activateWith(server)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * Polls for up to 15 s of real time, idling the main looper between 20 ms sleeps so that
     * responses from network threads reach the UI. It then fails the test if the condition still
     * does not hold.
     */
    private fun settle(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    /** The next screen the app opened (from any of its screens). */
    private fun nextStarted(): Intent {
        var intent: Intent? = null
        // Keeps the first non-null intent. nextStartedActivity removes what it returns, so calling
        // it again would skip that intent.
        settle { intent = intent ?: shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    private inline fun <reified T : android.app.Activity> open(intent: Intent): T {
        // Fails with the actual class name when the intent opens a screen other than T, before
        // anything is built.
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun screen(activity: FragmentActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.login_v2_nav_host)?.childFragmentManager?.primaryNavigationFragment

    private fun type(fragment: Fragment, id: Int, text: String) = fragment.requireView().findViewById<EditText>(id).setText(text)

    /**
     * The click goes to the root of the LoadingButton's binding, not to the LoadingButton view
     * itself.
     */
    private fun press(root: View, id: Int) = root.findViewById<LoadingButton>(id).binding.root.performClick()

    /**
     * The SetPasswordInputLayout's first child is its text field.
     */
    private fun typePassword(input: SetPasswordInputLayout, text: String) = (input.getChildAt(0) as EditText).setText(text)

    /** The app from the launcher (activated, nobody signed in): sign-in, with the agreements consented to. */
    private fun launch(): LoginV2Activity {
        // The splash screen is started from the launcher intent; the sign-in screen it starts is
        // then built from that intent.
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val activity = open<LoginV2Activity>(nextStarted())
        // Waits until the view model holds both the login configuration and the agreement, then
        // ticks the consent box, the first child of privacy_layout.
        settle { activity.loginViewModel().loginAllConfig.value != null && activity.loginViewModel().mCurrentAgreementBean != null }
        (activity.findViewById<ViewGroup>(R.id.privacy_layout).getChildAt(0) as CheckBox).performClick()
        return activity
    }

    /** The account step, then the password step (left open when password is null). */
    private fun signIn(activity: LoginV2Activity, password: String?) {
        // screen is looked up again before each action, because the step fragment changes as
        // navigation moves on.
        type(screen(activity)!!, R.id.et_login_account, "user1")
        press(screen(activity)!!.requireView(), R.id.login_btn_next)
        // The next button leads to the password fragment once the server has answered for the
        // account.
        settle { screen(activity) is LoginV2FeilianPwdFragment }
        if (password != null) {
            type(screen(activity)!!, R.id.password_input, password)
            press(screen(activity)!!.requireView(), R.id.login_btn_next)
        }
    }

    /** "Forgot password?" on the password step, then the code by the one method the settings name. */
    private fun forgotPassword(method: String): LoginV2Activity {
        // The server's method list is replaced by the single method, so the app offers only that
        // way to receive the code.
        server.accountSteps.forgetMethods.clear()
        server.accountSteps.forgetMethods.add(method)
        val activity = launch()
        signIn(activity, null)
        screen(activity)!!.requireView().findViewById<View>(R.id.tv_forget_password).performClick()
        return activity
    }

    private fun requestAndTypeCode(step: Fragment, codeInput: CodeInputLayout, sentTo: String) {
        // Child 1 of CodeInputLayout requests the code and child 0 takes it. The code is read from
        // sentCodes under the address or number it was sent to.
        codeInput.getChildAt(1).performClick()
        settle { server.sentCodes.containsKey(sentTo) }
        (codeInput.getChildAt(0) as EditText).setText(server.sentCodes[sentTo])
        press(step.requireView(), R.id.login_button)
    }

    private fun resetTo(reset: LoginV2ResetPwdActivity, password: String, confirm: String) {
        typePassword(reset.mBinding.passwordInput, password)
        typePassword(reset.mBinding.confirmInput, confirm)
        reset.mBinding.submitButton.binding.root.performClick()
    }

    @Test
    fun forgottenPasswordResetByEmailCodeThenSignInWithTheNewOne() {
        val activity = forgotPassword("email")
        settle { screen(activity) is LoginV2ForgetPwdMfaEmailFragment }
        val step = screen(activity) as LoginV2ForgetPwdMfaEmailFragment
        // The email typed must be the server's user email, the key under which sentCodes stores
        // the code.
        step.mBinding.etEmail.setText(server.userEmail)
        requestAndTypeCode(step, step.mBinding.codeInput, server.userEmail)

        val reset = open<LoginV2ResetPwdActivity>(nextStarted())
        assertTrue(reset.forgetPassword)
        resetTo(reset, "NewPass123", "NewPass123")
        // Waiting for the next screen also waits for the reset request to finish, so the stored
        // password can be checked right after.
        val again = nextStarted()
        assertEquals("NewPass123", server.ldapUsers["user1"])
        assertEquals(app.getString(R.string.login_v2_reset_password_done), ShadowToast.getTextOfLatestToast())

        assertEquals(LoginV2Activity::class.java.name, again.component!!.className)
        // A fresh launch signs in with the new password, and reaching MainActivity shows the
        // server accepts it.
        signIn(launch(), "NewPass123")
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun smsCodeResetRefusesDifferingPasswordsAndOnesThatBreakTheRule() {
        val activity = forgotPassword("mobile")
        settle { screen(activity) is LoginV2ForgetPwdMfaMobileFragment }
        val step = screen(activity) as LoginV2ForgetPwdMfaMobileFragment
        (step.binding.phoneInput.getChildAt(1) as EditText).setText("13800000000")
        // The typed number goes into child 1 of the phone input, but the code is looked up under
        // server.signIn.userMobile.
        requestAndTypeCode(step, step.binding.codeInput, server.signIn.userMobile)
        val reset = open<LoginV2ResetPwdActivity>(nextStarted())
        // Taken before the two refused attempts, so an equal count afterwards shows that neither
        // of them sent a request.
        val requests = server.server.requestCount

        resetTo(reset, "NewPass123", "NewPass124")
        assertEquals(app.getString(R.string.login_v2_password_not_same), reset.mBinding.errorView.text.toString())
        // newpass has seven characters, no upper-case letter and no digit, so the rule's message
        // is shown.
        resetTo(reset, "newpass", "newpass")
        assertEquals("The password needs at least 8 characters, an upper-case letter, a digit", reset.mBinding.errorView.text.toString())
        assertEquals(requests, server.server.requestCount)
        // secret1 is user1's starting password on the server and is still stored after both
        // refusals.
        assertEquals("secret1", server.ldapUsers["user1"])

        resetTo(reset, "NewPass123", "NewPass123")
        assertEquals(LoginV2Activity::class.java.name, nextStarted().component!!.className)
        assertEquals("NewPass123", server.ldapUsers["user1"])
    }

    /** Password sign-in of a user with an initial password, given again: the new-password page it leads to. */
    private fun newPasswordPage(): View {
        // Listing user1 in initialPasswordUsers makes the password step lead to
        // LoginInitPwdFragment. There the same password is given again before
        // LoginPasswordSetFragment opens.
        server.accountSteps.initialPasswordUsers.add("user1")
        val activity = launch()
        signIn(activity, "secret1")
        settle { screen(activity) is LoginInitPwdFragment }

        type(screen(activity)!!, R.id.et_init_password, "secret1")
        press(screen(activity)!!.requireView(), R.id.btn_init_pwd_login)
        settle { screen(activity) is LoginPasswordSetFragment }
        return screen(activity)!!.requireView()
    }

    @Test
    fun initialPasswordIsGivenAgainAndReplacedThenTheSignInEnds() {
        val set = newPasswordPage()
        // canSkip is not set in this test, and the skip link stays hidden.
        assertFalse(set.findViewById<View>(R.id.tv_set_skip).isShown)
        typePassword(set.findViewById(R.id.set_password_input), "Fresh2024x")
        typePassword(set.findViewById(R.id.set_confirm_input), "Fresh2024x")
        press(set, R.id.btn_set_submit)

        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertEquals("Fresh2024x", server.ldapUsers["user1"])
        // The server removes user1 from initialPasswordUsers once the new password has been set.
        assertTrue(server.accountSteps.initialPasswordUsers.isEmpty())
        // ur_full holds the signed-in user's name once sign-in completes.
        assertEquals(server.userName, PreferenceStore.getInstance().getString("ur_full", null))
    }

    @Test
    fun skipOnTheNewPasswordShowsWhenTheServerAllowsItAndEndsTheSignIn() {
        server.accountSteps.canSkip = true
        val skip = newPasswordPage().findViewById<View>(R.id.tv_set_skip)
        assertTrue(skip.isShown)
        skip.performClick()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        // Skipping leaves the stored password unchanged.
        assertEquals("secret1", server.ldapUsers["user1"])
        // the server heard the skip: the step is no longer pending for the account
        assertNull(server.accountSteps.pendingPassword["user1"])
    }

    @Test
    fun aSkipTheServerRefusesShowsItsMessageAndKeepsTheNewPasswordPage() {
        server.accountSteps.canSkip = true
        val page = newPasswordPage()
        // canSkip is turned off only after the page has shown the skip link, so the link is
        // visible but the server refuses it.
        server.accountSteps.canSkip = false
        page.findViewById<View>(R.id.tv_set_skip).performClick()
        settle { ShadowToast.getTextOfLatestToast() == "this step cannot be skipped" }
        assertEquals("this step cannot be skipped", ShadowToast.getTextOfLatestToast())
        assertTrue(page.isAttachedToWindow)
        // The pending step for user1 is still recorded, unlike after an accepted skip, where it is
        // null.
        assertEquals("feilian", server.accountSteps.pendingPassword["user1"])
    }

    /** Password sign-in of a user who must choose a unit: the unit screen it leads to, with the units loaded. */
    private fun unitScreen(): LoginChooseUnitActivity {
        server.accountSteps.unitUsers.add("user1")
        server.accountSteps.chosenUnits.clear()
        signIn(launch(), "secret1")
        val units = open<LoginChooseUnitActivity>(nextStarted())
        // unitGroup stays null until the unit list has come from the server.
        settle { units.unitGroup != null }
        return units
    }

    @Test
    fun unitPickedFromTheListEndsTheSignInOnTheMainScreen() {
        // An unsigned agreement is queued so that the later isEmpty check shows it was signed by
        // the time the main screen opened.
        server.unsignedAgreements[1] = "https://example.com/agreement/1"
        val picked = unitScreen()
        val spinner = picked.findViewById<Spinner>(R.id.spinner_unit)
        // Position 1 selects Research, which the server knows as unit-2.
        spinner.setSelection(1)
        settle { picked.selectedUnit?.unitName == "Research" }
        picked.binding.submitButton.binding.root.performClick()
        val main = nextStarted()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("from_login", false))
        assertEquals("unit-2", server.accountSteps.chosenUnits["user1"])
        // The Global MMKV store must hold the chosen unit's name, with need_select_unit false.
        val global = MMKV.mmkvWithID("Global", MMKV.MULTI_PROCESS_MODE)
        assertTrue(global.decodeString("selected_unit", "")!!.contains("Research"))
        assertFalse(global.decodeBool("need_select_unit", true))
        assertEquals(server.userId, PreferenceStore.getInstance().getString("ur_id", null))
        assertTrue(server.unsignedAgreements.isEmpty())

        // Built from the intent that sign-in started, and destroyed in finally so its work does
        // not outlive the test.
        val controller = Robolectric.buildActivity(MainActivity::class.java, main).setup()
        try {
            val welcome = app.getString(R.string.home_welcome, server.userName)
            // The welcome text is filled in with the server's user name once the home screen has
            // loaded.
            assertTrue(waitFor(15) { home(controller.get()).mBinding.tvWelcome.text.toString() == welcome })
        } finally {
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun unitTypedAsCodeIsCheckedByTheServer() {
        // With unitSelectType set to code, the unit screen shows a code field instead of the list.
        server.accountSteps.unitSelectType = "code"
        val typed = unitScreen()
        assertTrue(typed.binding.editUnitCode.isShown)
        typed.binding.submitButton.binding.root.performClick()
        // Submitting an empty code shows the prompt toast.
        assertEquals(app.getString(R.string.login_v2_input_unit_code_desc), ShadowToast.getTextOfLatestToast())
        typed.binding.editUnitCode.setText("NOPE")
        typed.binding.submitButton.binding.root.performClick()
        // The server rejects NOPE and its message appears as the toast. RND-42 is accepted and
        // recorded as unit-2.
        settle { ShadowToast.getTextOfLatestToast() == "unknown unit code" }
        typed.binding.editUnitCode.setText("RND-42")
        typed.binding.submitButton.binding.root.performClick()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertEquals("unit-2", server.accountSteps.chosenUnits["user1"])
    }

    @Test
    fun signInRefusedWith3036ShowsTheNoPermissionTipsUntilBack() {
        // The server refuses user1 for lack of permission, and a LoginErrorTipsFragment is shown
        // over the password step.
        server.accountSteps.noPermissionUsers.add("user1")
        val activity = launch()
        signIn(activity, "secret1")
        settle { activity.supportFragmentManager.fragments.any { it is LoginErrorTipsFragment } }
        val tips = activity.supportFragmentManager.fragments.first { it is LoginErrorTipsFragment }.requireView()

        assertEquals(app.getString(R.string.login_auth_nopermission), tips.findViewById<TextView>(R.id.tv_tips_title).text.toString())
        assertEquals("This account has no permission to use the app", tips.findViewById<TextView>(R.id.tv_tips_desc).text.toString())
        tips.findViewById<View>(R.id.toolbar_back_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Back removes the tips and returns to the password step without starting any activity.
        assertFalse(activity.supportFragmentManager.fragments.any { it is LoginErrorTipsFragment })
        assertTrue(screen(activity) is LoginV2FeilianPwdFragment)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun webPageSignInEndsOnTheMainScreenWhenThePageLeadsHome() {
        server.accountSteps.webUsers.add("user1")
        signIn(launch(), "secret1")
        val web = open<LoginByWebActivity>(nextStarted())
        // EXTRA_LINK is the page the WebView must have loaded.
        val link = web.intent.getStringExtra(LoginByWebActivity.EXTRA_LINK)!!
        assertEquals(link, shadowOf(web.webView).lastLoadedUrl)

        // A client that trusts only the StandInServer certificate, with redirects off, reads the
        // Location header the page answers with.
        val trust = HandshakeCertificates.Builder().addTrustedCertificate(StandInServer.certificate().certificate).build()
        val browser = OkHttpClient.Builder().followRedirects(false).sslSocketFactory(trust.sslSocketFactory(), trust.trustManager).build()
        val home = browser.newCall(Request.Builder().url(link).build()).execute().use { it.header("Location")!! }
        // Giving that Location URL to the WebView's client must be intercepted (true), after which
        // sign-in ends on MainActivity.
        assertTrue(shadowOf(web.webView).webViewClient.shouldOverrideUrlLoading(web.webView, home))

        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertEquals(server.userName, PreferenceStore.getInstance().getString("ur_full", null))
    }
}
