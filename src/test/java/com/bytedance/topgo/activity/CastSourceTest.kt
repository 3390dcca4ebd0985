package com.bytedance.topgo.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.bytedance.topgo.base.cast.CastSourceManager
import com.bytedance.topgo.fragment.HomeFragment
import com.bytedance.topgo.network.SignedInServer
import com.sanqihuyu.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Casting by PIN from the home toolbox's cast entry, against the stand-in server and cast SDK. */
@RunWith(RobolectricTestRunner::class)
class CastSourceTest {
    @get:Rule
    val signedIn = SignedInServer()
    private val server get() = signedIn.server
    private lateinit var pinA: String
    private lateinit var pinB: String
    private val started = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        // The "!!" fails setUp if the server does not activate the device; A's room id is r2, and
        // its status later reads Building A Room 301.
        pinA = server.cast.activate("SN-0001", "02:00:00:00:00:01", "Screen A", "r2")!!.pin
        pinB = server.cast.activate("SN-0002", "02:00:00:00:00:02", "Screen B", "r1")!!.pin
        // With this one link, the home toolbox's first entry is the cast entry.
        server.labLinks.add("corplink://cast")
    }

    @After
    fun tearDown() {
        started.reversed().forEach { it.pause().stop().destroy() }
    }

    /** Turns the main looper a bounded number of tasks at a time (the home page keeps re-posting its timers). */
    private fun waitFor(seconds: Int, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        val looper = shadowOf(Looper.getMainLooper())
        while (System.currentTimeMillis() < end) {
            // The clock moves 50 ms so delayed tasks become due; runOneTask is called only while
            // tasks are queued, and at most 50 times a round.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50))
            repeat(50) { if (!looper.isIdle) looper.runOneTask() }
            if (condition()) return true
            Thread.sleep(20)
        }
        return condition()
    }

    private fun open(intent: Intent): CastSourceActivity {
        val screen = Robolectric.buildActivity(CastSourceActivity::class.java, intent).setup().also { started.add(it) }.get()
        // castConfig is set once the screen has loaded its cast settings.
        assertTrue(waitFor(15) { screen.castConfig != null })
        return screen
    }

    /** The intent that opens casting, as Navigator sends it for the toolbox's corplink://cast entry. */
    private fun toolboxIntent() = Intent(RuntimeEnvironment.getApplication(), CastSourceActivity::class.java)

    private fun cast(screen: CastSourceActivity, pin: String) {
        screen.findViewById<EditText>(R.id.et_cast_pin).setText(pin)
        screen.findViewById<Button>(R.id.btn_cast_start).performClick()
    }

    private fun status(screen: CastSourceActivity) = screen.findViewById<TextView>(R.id.tv_cast_status).text.toString()

    @Test
    fun rightPinCastsToTheRoomUntilStopped() {
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
            .setup().also { started.add(it) }.get()
        // The home page is found among the nav host's children by type, not by position.
        val home = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        assertTrue(waitFor(15) { home.mBinding.rvToolbox.findViewHolderForAdapterPosition(0) != null })
        home.mBinding.rvToolbox.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val link = shadowOf(main).nextStartedActivity
        // The package manager resolves the link to SchemeRouterActivity, which shows that an
        // intent filter routes corplink links there.
        assertEquals(SchemeRouterActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        // The router is built from that link and is expected to forward to CastSourceActivity.
        val router = Robolectric.buildActivity(SchemeRouterActivity::class.java, link).setup().get()
        val intent = shadowOf(router).nextStartedActivity
        assertEquals(CastSourceActivity::class.java.name, intent.component!!.className)

        val screen = open(intent)
        cast(screen, pinA)
        assertTrue(waitFor(15) { status(screen) == "Casting to Building A Room 301" })
        // The active cast names the device by its serial number, SN-0001 for PIN A.
        assertEquals("SN-0001", screen.casting!!.id)
        val stop = screen.findViewById<Button>(R.id.btn_cast_stop)
        stop.performClick()
        assertTrue(waitFor(15) { status(screen) == "Not casting" })
        assertNull(screen.casting)
        // After stopping, the stop button is disabled and casting is cleared.
        assertFalse(stop.isEnabled)
    }

    @Test
    fun wrongPinShowsItsFailure() {
        val screen = open(toolboxIntent())
        // A five-digit PIN is refused before anything reaches the server.
        cast(screen, "12345")
        assertTrue(waitFor(15) { ShadowToast.getTextOfLatestToast() == "Enter the 6-digit PIN shown on the room's screen" })
        // Picks the smallest zero-padded six-digit string that is neither PIN, for example
        // "000000", or "000001" when a PIN is "000000".
        val unknown = (0..999_999).map { String.format("%06d", it) }.first { it != pinA && it != pinB }
        cast(screen, unknown)
        assertTrue(waitFor(15) { ShadowToast.getTextOfLatestToast() == "No room screen has this PIN" })
        assertEquals("Not casting", status(screen))
    }

    @Test
    fun musicVolumeChangeDropsThePendingScreen() {
        val screen = open(toolboxIntent())
        cast(screen, pinA)
        assertTrue(waitFor(15) { screen.casting != null })
        // another source casts to B: its PIN asks to confirm, B waits as the pending source
        server.cast.devices["SN-0002"]!!.inUse = true
        cast(screen, pinB)
        assertTrue(waitFor(15) { screen.confirmDialog?.isShowing == true })
        assertEquals("Building B Room 201", CastSourceManager.pendingSource!!.name)

        // The first broadcast names stream type 2 (AudioManager.STREAM_RING) and leaves the
        // pending source alone; only type 3 (STREAM_MUSIC) drops it.
        val volume = Intent("android.media.VOLUME_CHANGED_ACTION")
        screen.sendBroadcast(Intent(volume).putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 2))
        // Pumps a full second so a wrongly dropped pending source would have had time to show.
        waitFor(1) { false }
        assertNotNull(CastSourceManager.pendingSource)
        screen.sendBroadcast(Intent(volume).putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 3))
        assertTrue(waitFor(15) { CastSourceManager.pendingSource == null })

        // confirming now casts nothing new
        screen.confirmDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming after the drop only shows the toast, and the cast to A continues.
        assertTrue(waitFor(15) { ShadowToast.getTextOfLatestToast() == "The request was dropped; enter the PIN again" })
        assertEquals("Casting to Building A Room 301", status(screen))
    }
}
