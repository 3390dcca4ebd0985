/*
 * Checks, under Robolectric, where the scanner screen sends each kind of scanned text, starting
 * every scanner from the exact intent the home page's scan button fires. The signed-in rule
 * supplies the server, and every controller that start() builds is recorded so tearDown can close
 * them newest first. scan() makes a fresh scanner and feeds a QR result straight to its ZXing
 * callback. It then runs the main looper and returns the scanner together with the next intent it
 * started. The one test walks through activation, unknown text, guest Wi-Fi, a login token and a
 * plain web link in turn.
 */
package com.bytedance.topgo.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.bytedance.topgo.activity.common.CommonWebviewActivity
import com.bytedance.topgo.fragment.HomeFragment
import com.bytedance.topgo.network.SignedInServer
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.sanqihuyu.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowMediaPlayer
import unnamed.ActivityUtils
import java.time.Duration

/** Where the scanner that the home page's scan button opens sends each kind of scanned text. */
@RunWith(RobolectricTestRunner::class)
class ScannerRoutingTest {
    @get:Rule
    val signedIn = SignedInServer()
    private val server get() = signedIn.server
    /**
     * Holds every controller that start() builds, in start order, so tearDown can walk it in
     * reverse.
     */
    private val started = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        // Any data source given to the shadow media player resolves to a default MediaInfo,
        // instead of having no media info registered for it.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    @After
    fun tearDown() {
        // Closes screens in the opposite order to their starts, each going through pause, stop and
        // destroy.
        started.reversed().forEach { it.pause().stop().destroy() }
    }

    /**
     * setup() takes the activity through create, start and resume to visible, so the returned
     * screen is fully shown.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(type, intent).setup().also { started.add(it) }.get()

    /** A fresh scanner from the home page's intent that scans the text; the intent it starts. */
    private fun scan(scannerIntent: Intent, text: String): Pair<ScannerNativeActivity, Intent?> {
        // A new scanner is built for each text, because each scan must finish its scanner, as
        // checked below.
        val scanner = start(ScannerNativeActivity::class.java, scannerIntent)
        // Calls the success callback directly with a QR result that carries only the text; its raw
        // bytes and result points are null.
        ScannerNativeActivity.ZxingCallback(scanner).onSuccess(Result(text, null, null, BarcodeFormat.QR_CODE))
        // Runs what the callback posted to the main thread, so the finish and any startActivity
        // happen before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        // The scanned text is the assertion message, so a failure names the scan that left the
        // scanner open.
        assertTrue(text, scanner.isFinishing)
        // nextStartedActivity consumes the intent and may be null; the activation case ignores it
        // and reads the result instead.
        return scanner to shadowOf(scanner).nextStartedActivity
    }

    @Test
    fun eachKindOfTextReachesItsScreen() {
        val app = RuntimeEnvironment.getApplication()
        val main = start(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The home page is a child of the nav host fragment, not of the activity's own fragment
        // manager.
        val home = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        // The intent captured here is reused for every scan, so each scanner sees exactly what the
        // home page sends.
        home.mBinding.ivScan.performClick()
        val scannerIntent = shadowOf(main).nextStartedActivity
        assertEquals(ScannerNativeActivity::class.java.name, scannerIntent.component!!.className)

        // An activation link is answered with RESULT_OK and the whole link under activate_url,
        // rather than by opening a screen.
        val (activation, _) = scan(scannerIntent, "corplink://activate?code=acme")
        assertEquals(Activity.RESULT_OK, shadowOf(activation).resultCode)
        assertEquals("corplink://activate?code=acme", shadowOf(activation).resultIntent.getStringExtra("activate_url"))

        // Spaces around the text are dropped before display: the unknown-code screen shows BOX-42.
        val unknown = scan(scannerIntent, "  BOX-42  ").second!!
        assertEquals(ScannerUnknowActivity::class.java.name, unknown.component!!.className)
        val shown = start(ScannerUnknowActivity::class.java, unknown)
        assertEquals("BOX-42", shown.findViewById<TextView>(R.id.tv_unknown_code).text.toString())

        // Guest and login links only match on the app's configured API host, so they are built
        // from it.
        val apiHost = ActivityUtils.getApiHost()
        val guest = scan(scannerIntent, "https://$apiHost/api/v1/wifi/guest/token/verify?token=g-1").second!!
        assertEquals(MainActivity::class.java.name, guest.component!!.className)
        assertEquals("g-1", guest.getStringExtra("guest_token"))

        val login = scan(scannerIntent, "https://$apiHost/api/token/verify/view?token=t-1").second!!
        assertEquals(LoginScanResultActivity::class.java.name, login.component!!.className)
        assertEquals("t-1", login.getStringExtra("token"))

        // A link on another host opens the web page with the URL unchanged.
        val web = scan(scannerIntent, "https://example.com/page").second!!
        assertEquals(CommonWebviewActivity::class.java.name, web.component!!.className)
        assertEquals("https://example.com/page", web.getStringExtra("url"))
    }
}
