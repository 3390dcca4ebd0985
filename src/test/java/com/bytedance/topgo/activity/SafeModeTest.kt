/*
 * Simulates two start-up crashes by calling the default uncaught exception handler twice with the
 * main thread, then starts SplashActivity, which must route to SafeModeActivity. setUp raises the
 * server's latest version so safe mode has an update to offer. The test then sends the logs,
 * checks the feedback text, and restarts through the splash screen to MainActivity.
 */
package com.bytedance.topgo.activity

import android.os.Looper
import android.view.View
import com.bytedance.topgo.network.SignedInServer
import com.bytedance.topgo.safemode.SafeModeActivity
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

/** Two failed starts in a row: the app starts in safe mode, which offers the update and sends the logs. */
@RunWith(RobolectricTestRunner::class)
class SafeModeTest {
    @get:Rule
    val signedIn = SignedInServer()
    private val server get() = signedIn.server

    @Before
    fun setUp() {
        server.latestVersion = "2.0.0"
    }

    @After
    fun tearDown() {
        closeOpened()
    }

    @Test
    fun twoFailedStartsOpenSafeModeWithTheUpdateAndTheLogUpload() {
        // The installed handler is called directly, so nothing is actually thrown; !! fails if no
        // handler is installed.
        val crash = Thread.getDefaultUncaughtExceptionHandler()!!
        repeat(2) { crash.uncaughtException(Looper.getMainLooper().thread, IllegalStateException("start failed")) }
        val app = RuntimeEnvironment.getApplication()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()

        val safeMode = open(SafeModeActivity::class.java, awaitStarted(splash, SafeModeActivity::class.java))
        assertTrue(waitFor(15) { safeMode.findViewById<View>(R.id.btn_safe_mode_upgrade).visibility == View.VISIBLE })
        safeMode.findViewById<View>(R.id.btn_safe_mode_send_log).performClick()
        assertTrue(waitFor(15) { server.settings.feedbacks.isNotEmpty() })
        assertEquals(safeMode.getString(R.string.safe_mode_feedback), server.settings.feedbacks.single()[0])

        safeMode.findViewById<View>(R.id.btn_safe_mode_restart).performClick()
        // Restart must start the splash screen, which in turn must start MainActivity.
        awaitStarted(open(SplashActivity::class.java, awaitStarted(safeMode, SplashActivity::class.java)), MainActivity::class.java)
    }
}
