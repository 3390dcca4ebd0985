package com.bytedance.topgo.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.sanqihuyu.corplink.R
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import unnamed.ActivityUtils
import com.bytedance.topgo.network.SignedInServer

/** Sign-in on another device by scan: the web page's code from the home page's scanner, a partner's link. */
@RunWith(RobolectricTestRunner::class)
class ScanLoginTest {
    @get:Rule
    val signedIn = SignedInServer()
    private val server get() = signedIn.server
    private val app get() = RuntimeEnvironment.getApplication()
    private val started = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        // Gives every data source an empty MediaInfo, which Robolectric's media player shadow
        // needs before a player can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    @After
    fun tearDown() {
        // runCatching lets tear-down continue when a screen is already finished or destroyed.
        started.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        closeScreens()
    }

    /**
     * Checks that the intent targets the expected class before building it, since Robolectric
     * records starts without running them.
     */
    private fun <T : Activity> start(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().also { started.add(it) }.get()
    }

    /** The home page's scanner scans text; the confirmation screen it opens. */
    private fun scanned(text: String): LoginScanResultActivity {
        val (main, home) = launchHome()
        home.mBinding.ivScan.performClick()
        val scanner = start(shadowOf(main).nextStartedActivity, ScannerNativeActivity::class.java)
        // A decoded QR result is handed straight to the scanner's callback, and the looper is
        // idled so the scanner's reaction runs.
        ScannerNativeActivity.ZxingCallback(scanner).onSuccess(Result(text, null, null, BarcodeFormat.QR_CODE))
        shadowOf(Looper.getMainLooper()).idle()
        return start(shadowOf(scanner).nextStartedActivity, LoginScanResultActivity::class.java)
    }

    /** Answers the screen's dialog and waits until the screen closes. */
    private fun answer(screen: LoginScanResultActivity, button: Int) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The message must be login_scan_message formatted with the signed-in user's name.
        assertEquals(app.getString(R.string.login_scan_message, server.userName), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(button).performClick()
        assertTrue(waitFor(15) { screen.isFinishing })
    }

    @Test
    fun scannedWebPageCodeConfirmedIsConfirmedAtTheServer() {
        // The scanned URL points at the app's own API host, with the issued token in the query.
        val token = server.scanLogin.issue("web")
        val screen = scanned("https://${ActivityUtils.getApiHost()}/api/token/verify/view?token=$token")
        answer(screen, AlertDialog.BUTTON_POSITIVE)
        assertEquals("confirmed", server.scanLogin.state(token))
        assertEquals(app.getString(R.string.login_scan_confirmed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unknownCodeShowsTheServersRefusal() {
        // A token the mock never issued; the server's refusal text must reach the toast unchanged.
        val screen = scanned("https://${ActivityUtils.getApiHost()}/api/token/verify/view?token=never-issued")
        answer(screen, AlertDialog.BUTTON_POSITIVE)
        assertEquals("unknown sign-in code", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun partnerLinkRefusedOrConfirmedAndItsCallbackOpenedAfterTheConfirmation() {
        // MainActivity is running first, so the routed intent can be delivered to it through
        // newIntent.
        val main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
            .setup().also { started.add(it) }
        val callback = "partner://signed-in"
        fun link(token: String): MiScanLoginConfirmActivity {
            // The callback is URI-encoded because it is itself a URI inside the query.
            val uri = "corplink://miren/login?action=cas&params=$token&callback=" + Uri.encode(callback)
            start(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, SchemeRouterActivity::class.java), SchemeRouterActivity::class.java)
            val routed = shadowOf(app).nextStartedActivity
            assertEquals(MainActivity::class.java.name, routed.component!!.className)
            main.newIntent(routed)
            var confirm: Intent? = null
            // The confirm screen starts only after MainActivity handles the link, so the next
            // started activity is polled.
            assertTrue(waitFor(15) { confirm = shadowOf(app).nextStartedActivity; confirm != null })
            return start(confirm!!, MiScanLoginConfirmActivity::class.java)
        }

        val refused = server.scanLogin.issue("mi")
        answer(link(refused), AlertDialog.BUTTON_NEGATIVE)
        assertEquals("refused", server.scanLogin.state(refused))
        // A refusal must not open the callback.
        assertNull(shadowOf(app).nextStartedActivity)

        val confirmed = server.scanLogin.issue("mi")
        answer(link(confirmed), AlertDialog.BUTTON_POSITIVE)
        assertEquals("confirmed", server.scanLogin.state(confirmed))
        // After confirmation, the next started activity carries the callback URI as its data.
        assertEquals(Uri.parse(callback), shadowOf(app).nextStartedActivity.data)
    }
}
