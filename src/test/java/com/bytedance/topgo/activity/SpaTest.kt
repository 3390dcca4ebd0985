/*
 * Exercises SPA knocking against the server's SPA port, with SPA switched on and exactly one
 * accepted code. setUp starts the server, activates and signs in. tearDown cancels the helper's
 * loop and retry jobs, which live in a shared object and would otherwise outlive the test, and
 * then shuts the server down. The first test follows the main screen to the code screen and tries
 * a wrong code, then the right one. It checks that later API requests carry the accepted code as
 * knock-token. The second test starts with a stored code and shows the loop clears it once the
 * server stops accepting it, while the loop keeps running.
 */
package com.bytedance.topgo.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import com.bytedance.topgo.network.activateWith
import com.bytedance.topgo.network.signInAs
import com.bytedance.topgo.view.LoadingButton
import com.sanqihuyu.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import unnamed.MainApi
import unnamed.SpaDetectHelper
import java.time.Duration
import java.util.concurrent.TimeUnit

/** SPA knocking from the main screen, the SPA code screen and the auth loop, against the stand-in's SPA port. */
@RunWith(RobolectricTestRunner::class)
class SpaTest {
    private lateinit var server: StandInServer
    /**
     * The only code the server accepts after setUp.
     */
    private val code = "246810"

    @Before
    fun setUp() {
        server = StandInServer.start()
        server.spaEnable = true
        server.spaCodes.add(code)
        activateWith(server)
        signInAs(server)
    }

    @After
    fun tearDown() {
        SpaDetectHelper.loopJob?.cancel()
        SpaDetectHelper.retryJob?.cancel()
        SpaDetectHelper.retryJob = null
        server.shutdown()
    }

    /**
     * Reads the key straight from the helper's store, so the tests see what the app persisted.
     */
    private fun storedCode() = SpaDetectHelper.spaKv.value.store.getString("key_spa_auth_code", "")

    /** Runs the main looper, its clock moved on by [step] a turn, until [done] or 15 s. */
    private fun settle(step: Duration = Duration.ZERO, done: () -> Boolean) {
        // The deadline is wall-clock time, so even a zero step ends after 15 s; each turn sleeps
        // 20 ms for background threads before running the main looper.
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            // With a zero step this only runs tasks already due; with one second, each 20 ms turn
            // also moves the looper clock on by a second.
            shadowOf(Looper.getMainLooper()).idleFor(step)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** The main screen as the launcher's splash opens it. */
    private fun main(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        // The launch intent opens the splash, and the next intent the splash starts is the main
        // screen.
        val splash = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        return start(shadowOf(splash).nextStartedActivity) as MainActivity
    }

    private fun submit(activity: Activity, text: String) {
        activity.findViewById<EditText>(R.id.et_spa_code)!!.setText(text)
        activity.findViewById<LoadingButton>(R.id.btn_spa_confirm)!!.binding.root.performClick()
    }

    @Test
    fun withoutACodeTheMainScreenAsksForOneAndRequestsThenCarryTheAcceptedCode() {
        val main = main()
        val started = mutableListOf<Intent>()
        settle {
            // Drains every intent started so far, since the main screen may start others before
            // the knock screen.
            generateSequence { shadowOf(main).nextStartedActivity }.forEach { started += it }
            started.any { it.component?.className == SpaKnockActivity::class.java.name }
        }
        val knockIntent = started.first { it.component?.className == SpaKnockActivity::class.java.name }
        assertEquals("page_main", knockIntent.getStringExtra("from_page"))
        val knock = start(knockIntent)

        // A wrong code shows the failure toast and leaves nothing stored.
        submit(knock, "999999")
        settle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(knock.getString(R.string.spa_knock_failed), ShadowToast.getTextOfLatestToast())
        assertEquals("", storedCode())

        submit(knock, code)
        // The right code finishes the screen and is stored.
        settle { knock.isFinishing }
        assertEquals(code, storedCode())
        // Discards the requests recorded so far, so the next one taken is the user-info call.
        while (server.server.takeRequest(10, TimeUnit.MILLISECONDS) != null) Unit
        MainApi.get().getUserInfo().execute()
        assertEquals(code, server.server.takeRequest(1, TimeUnit.SECONDS)!!.getHeader("knock-token"))
    }

    @Test
    fun aStoredCodeTheServerLaterRefusesIsClearedByTheLoop() {
        // The code is stored before the main screen starts, so no code screen is needed.
        SpaDetectHelper.spaKv.value.setAuthCode(code)
        main()
        settle { SpaDetectHelper.loopJob?.isActive == true }
        // the main screen's second check (after 10 s) and the loop's second round still pass
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // Keeps taking requests and running main tasks until the server has been quiet for 300 ms;
        // the stored code must survive these rounds.
        while (server.server.takeRequest(300, TimeUnit.MILLISECONDS) != null) shadowOf(Looper.getMainLooper()).idle()
        assertEquals(code, storedCode())

        // From here on, the server refuses the stored code.
        server.spaCodes.clear()
        // the loop's next round comes 10 s after its last answer reached the main thread, which may be late
        settle(Duration.ofSeconds(1)) { storedCode() == "" }

        assertEquals("", storedCode())
        // Clearing the code does not cancel the loop.
        assertFalse(SpaDetectHelper.loopJob!!.isCancelled)
    }
}
