/*
 * Drives the real screens under Robolectric and checks outcomes both in the UI and in the server's
 * state. The SignedInServer rule starts the server, activates the app and stores a signed-in user
 * before setUp runs; setUp then stores the tenant config that the account security entries read.
 * UI steps are synchronous calls, but network answers arrive later, so settle and nextStarted poll
 * by sleeping 20 ms and idling the main looper for up to 15 seconds. screen reads a navigation
 * host's current fragment. The device's credential store in shared preferences is edited directly
 * to act as a second device or a changed key.
 */
package com.bytedance.topgo.passkey

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.activity.AccountSecurityActivity
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.bytedance.topgo.loginv2.activity.LoginV2MfaActivity
import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianPwdFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaPasskeyFragment
import com.bytedance.topgo.network.SignedInServer
import com.bytedance.topgo.passkey.fragment.PasskeyListFragment
import com.bytedance.topgo.passkey.fragment.PasskeyRenameFragment
import com.bytedance.topgo.view.LoadingButton
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sanqihuyu.corplink.R
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.MainApi
import unnamed.PreferenceStore

/**
 * Passkeys against the stand-in server and the FIDO SDK's authenticator stand-in: registered from
 * account security, used to sign in and as a second factor from the sign-in screens, listed,
 * renamed and deleted.
 */
@RunWith(RobolectricTestRunner::class)
class PasskeyTest {
    @get:Rule
    val signedIn = SignedInServer()
    /**
     * A getter, because the rule assigns server only when it runs, after this class is
     * constructed.
     */
    private val server get() = signedIn.server
    private val app get() = RuntimeEnvironment.getApplication()
    /** The authenticator's key store on this device. */
    private val device get() = app.getSharedPreferences("fido_sdk_credentials", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        storeTenantConfig()
    }

    /** What the main screen stores of the tenant's config (the account security entries read it). */
    private fun storeTenantConfig() =
        PreferenceStore.getInstance().putObject(MainApi.get().getTenantConfig().execute().body()!!.data, "tenant_config")

    /**
     * Returns as soon as the condition holds; after 15000 ms it checks once more and fails the
     * test if the condition is still false.
     */
    private fun settle(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    /**
     * The nav host fragment's primaryNavigationFragment is its current destination; the result is
     * null if the host is not found.
     */
    private fun screen(activity: FragmentActivity, host: Int): Fragment? =
        activity.supportFragmentManager.findFragmentById(host)?.childFragmentManager?.primaryNavigationFragment

    private fun click(fragment: Fragment, id: Int) = fragment.requireView().findViewById<View>(id).let {
        if (it is LoadingButton) it.binding.root.performClick() else it.performClick()
    }

    /**
     * Forces a measure and a layout at 600 by 2000 px so the adapter binds rows as child views;
     * only rows that fit that height are returned.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0)
        list.layout(0, 0, 600, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Each poll takes the next queued started intent; returns null if no activity was started
     * within 15000 ms.
     */
    private fun nextStarted(activity: Activity): Intent? {
        var intent: Intent? = null
        val end = System.currentTimeMillis() + 15000
        while (intent == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(activity).nextStartedActivity
        }
        return intent
    }

    /** Account security, as the drawer opens it, on its passkey list. */
    private fun passkeyList(): Pair<AccountSecurityActivity, PasskeyListFragment> {
        val activity = Robolectric.buildActivity(AccountSecurityActivity::class.java, Intent(app, AccountSecurityActivity::class.java)).setup().get()
        // Taps the passkey entry on the account security home, then idles so the navigation to the
        // list completes before the list is read.
        click(screen(activity, R.id.account_security_nav_host)!!, R.id.tv_account_passkey)
        shadowOf(Looper.getMainLooper()).idle()
        return activity to screen(activity, R.id.account_security_nav_host) as PasskeyListFragment
    }

    private fun names(list: PasskeyListFragment): List<String> =
        rows(list.requireView().findViewById(R.id.rv_passkey_list)).map { it.findViewById<TextView>(R.id.tv_passkey_name).text.toString() }

    /** Registers a passkey of this device from the list (add, then "register now"); returns the list again. */
    private fun register(activity: AccountSecurityActivity, list: PasskeyListFragment): PasskeyListFragment {
        // The list must be loaded first, or the size taken as the baseline would be missing.
        settle { list.viewModel.passkeyList.value != null }
        val before = list.viewModel.passkeyList.value!!.size
        click(list, R.id.btn_passkey_add)
        shadowOf(Looper.getMainLooper()).idle()
        click(screen(activity, R.id.account_security_nav_host)!!, R.id.btn_passkey_register)
        // Uses as? because the current screen is not the list while the register step runs; waits
        // until the list is back with one more entry.
        settle { (screen(activity, R.id.account_security_nav_host) as? PasskeyListFragment)?.viewModel?.passkeyList?.value?.size == before + 1 }
        assertEquals(app.getString(R.string.passkey_added), ShadowToast.getTextOfLatestToast())
        return screen(activity, R.id.account_security_nav_host) as PasskeyListFragment
    }

    /** The sign-in screen as sign-out opens it, its agreements consented to. */
    private fun signInScreen(): LoginV2Activity {
        val activity = Robolectric.buildActivity(LoginV2Activity::class.java, Intent(app, LoginV2Activity::class.java)).setup().get()
        // Waits for both the login config and the agreement to load, then ticks the first child of
        // privacy_layout, the consent checkbox.
        settle { activity.loginViewModel().loginAllConfig.value != null && activity.loginViewModel().mCurrentAgreementBean != null }
        (activity.findViewById<android.view.ViewGroup>(R.id.privacy_layout).getChildAt(0) as CheckBox).performClick()
        return activity
    }

    @Test
    fun passkeysAreOfferedOnlyWhereTheServerEnablesThem() {
        server.passkey.enabled = false
        // Stored again because setUp stored the config while passkeys were still enabled.
        storeTenantConfig()
        val security = Robolectric.buildActivity(AccountSecurityActivity::class.java, Intent(app, AccountSecurityActivity::class.java)).setup().get()
        val home = screen(security, R.id.account_security_nav_host)!!.requireView()

        assertEquals(View.GONE, home.findViewById<View>(R.id.tv_account_passkey).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tv_account_change_password).visibility)
        assertEquals(View.GONE, signInScreen().findViewById<View>(R.id.tv_login_passkey).visibility)
    }

    @Test
    fun aRegisteredPasskeySignsInFromTheSignInScreen() {
        val (security, list) = passkeyList()
        register(security, list)

        val activity = signInScreen()
        val passkey = activity.findViewById<View>(R.id.tv_login_passkey)
        assertEquals(View.VISIBLE, passkey.visibility)
        passkey.performClick()

        // Success means MainActivity was started and the server recorded a session.
        assertEquals(MainActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        assertTrue(server.signIn.sessions.isNotEmpty())
    }

    @Test
    fun anAssertionSignedWithAnotherKeyIsRefused() {
        val (security, list) = passkeyList()
        register(security, list)
        // The device's passkey keeps its id but now holds another key.
        val id = device.all.keys.single()
        val other = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        // The new private key is stored as its encoded bytes (PKCS#8 for a JDK EC key) in unpadded
        // base64url. The server still holds the public key of the registered pair, so the
        // assertion no longer verifies.
        val entry = JSONObject(device.getString(id, null)!!).put("private_key", Base64.getUrlEncoder().withoutPadding().encodeToString(other.private.encoded))
        device.edit().putString(id, entry.toString()).commit()

        val activity = signInScreen()
        activity.findViewById<View>(R.id.tv_login_passkey).performClick()

        settle { ShadowToast.getTextOfLatestToast() == "passkey signature invalid" }
        // The refused assertion must start no activity and open no session.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(server.signIn.sessions.isEmpty())
    }

    @Test
    fun aPasskeySecondFactorFinishesSignIn() {
        val (security, list) = passkeyList()
        register(security, list)
        // Leaves passkey as the only second factor the server asks for.
        server.signIn.mfaMethods.clear()
        server.signIn.mfaMethods.add("passkey")
        val activity = signInScreen()
        val account = screen(activity, R.id.login_v2_nav_host)!!
        account.requireView().findViewById<EditText>(R.id.et_login_account).setText("user1")
        click(account, R.id.login_btn_next)
        settle { screen(activity, R.id.login_v2_nav_host) is LoginV2FeilianPwdFragment }
        val password = screen(activity, R.id.login_v2_nav_host)!!
        password.requireView().findViewById<EditText>(R.id.password_input).setText("secret1")
        click(password, R.id.login_btn_next)
        // Robolectric records the MFA intent but does not launch it, so the test builds
        // LoginV2MfaActivity from that intent.
        val mfaIntent = nextStarted(activity)!!
        assertEquals(LoginV2MfaActivity::class.java.name, mfaIntent.component!!.className)
        val mfa = Robolectric.buildActivity(LoginV2MfaActivity::class.java, mfaIntent).setup().get()
        settle { screen(mfa, R.id.login_v2_mfa_nav_host) is LoginV2MfaPasskeyFragment }

        click(screen(mfa, R.id.login_v2_mfa_nav_host)!!, R.id.login_btn_next)

        assertEquals(MainActivity::class.java.name, nextStarted(mfa)!!.component!!.className)
    }

    @Test
    fun theListRenamesAndDeletesAndADeletedPasskeyNoLongerSignsIn() {
        val (security, first) = passkeyList()
        var list = register(security, first)
        // A second device (an empty key store) registers the user's second passkey.
        val firstDevice = device.all.mapValues { it.value as String }
        device.edit().clear().commit()
        list = register(security, list)
        // Row 0 is the first passkey, the one renamed and then deleted below.
        settle { names(list) == listOf("Passkey 1", "Passkey 2") }

        rows(list.requireView().findViewById(R.id.rv_passkey_list))[0].findViewById<View>(R.id.tv_passkey_rename).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val rename = screen(security, R.id.account_security_nav_host) as PasskeyRenameFragment
        rename.nameInput.setText("Work phone")
        click(rename, R.id.btn_passkey_save)
        // Saving returns to the list; as? skips the polls in which the rename screen is still
        // current.
        settle { (screen(security, R.id.account_security_nav_host) as? PasskeyListFragment)?.let { names(it) } == listOf("Work phone", "Passkey 2") }
        // Takes the list screen the rename returned to; the deletion and its check below use this
        // reference.
        list = screen(security, R.id.account_security_nav_host) as PasskeyListFragment

        rows(list.requireView().findViewById(R.id.rv_passkey_list))[0].findViewById<View>(R.id.tv_passkey_delete).performClick()
        // Confirms the deletion in the dialog that the delete tap opened.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive).performClick()
        settle { names(list) == listOf("Passkey 2") }

        // This device now holds both passkeys: the sign-in asks which one, and the deleted one is refused.
        firstDevice.forEach { (id, entry) -> device.edit().putString(id, entry).commit() }
        val activity = signInScreen()
        activity.findViewById<View>(R.id.tv_login_passkey).performClick()
        // With two credentials on the device, the sign-in shows a bottom sheet to choose one.
        settle { ShadowDialog.getLatestDialog() is BottomSheetDialog }
        val choices = rows(ShadowDialog.getLatestDialog().findViewById(R.id.rv_passkey_choices))
        assertEquals(2, choices.size)
        // The test expects row 0 to be the deleted, first-device passkey, which the server
        // refuses.
        choices[0].performClick()

        // The refusal shows only a toast, and no activity may start.
        settle { ShadowToast.getTextOfLatestToast() == "passkey not registered" }
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
