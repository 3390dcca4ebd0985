/*
 * Tests follow a scanned cast_activate code from ScannerNativeActivity to CastActivateActivity,
 * through the room picker dialog, to the server's record of the device. Activities built through
 * start are kept in started and destroyed in reverse order. This file's waitFor advances the main
 * looper's clock in 50 ms steps and sleeps in real time between checks, so replies from background
 * threads get delivered before the condition is checked again. scan hands the scanner a decoded
 * result directly and builds the activation screen from the intent the scanner started. rows lays
 * a list out at a fixed size so its row views exist.
 */
package com.bytedance.topgo.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.sanqihuyu.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import unnamed.CastChooseRoomDialog
import java.time.Duration
import com.bytedance.topgo.network.SignedInServer

/** A room screen's code scanned: the activation screen, the room picker, the server's answer. */
@RunWith(RobolectricTestRunner::class)
class CastActivateTest {
    @get:Rule
    val signedIn = SignedInServer()
    private val server get() = signedIn.server
    private val started = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        // ShadowMediaPlayer needs media information for each data source it is given; this
        // provider returns an empty one for every source.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    @After
    fun tearDown() {
        // Reversed, so the screen started last, on top of the others, is torn down first.
        started.reversed().forEach { it.pause().stop().destroy() }
    }

    private fun <T : Activity> start(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().also { started.add(it) }.get()

    private fun waitFor(seconds: Int, condition: () -> Boolean): Boolean {
        // With seconds = 15 the loop stops once 15 000 ms of real time have passed; the return
        // statement then checks the condition one last time.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            // idleFor moves the looper's clock ahead 50 ms and runs every task that falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return true
            Thread.sleep(20)
        }
        return condition()
    }

    /** The scanner the home page opens scans the code; the screen it starts, once the rooms came. */
    private fun scan(text: String): CastActivateActivity {
        val app = RuntimeEnvironment.getApplication()
        val scanner = start(ScannerNativeActivity::class.java, Intent(app, ScannerNativeActivity::class.java).putExtra("from_page", ""))
        // The callback gets a ready QR Result, so no camera or image decoding is involved.
        ScannerNativeActivity.ZxingCallback(scanner).onSuccess(Result(text, null, null, BarcodeFormat.QR_CODE))
        shadowOf(Looper.getMainLooper()).idle()
        // The screen is built from the scanner's own intent, so everything the scanner parsed from
        // the code reaches it.
        val next = shadowOf(scanner).nextStartedActivity
        assertEquals(CastActivateActivity::class.java.name, next.component!!.className)
        val screen = start(CastActivateActivity::class.java, next)
        // buildings turns non-null once the room list has come back from the server.
        assertTrue(waitFor(15) { screen.buildings != null })
        return screen
    }

    /** The rows of a list, laid out as the dialog shows them. */
    private fun rows(list: RecyclerView): List<TextView> {
        // A RecyclerView creates its row views only when laid out, so the list is measured and
        // laid out at an exact 600 by 1600 size.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 600, 1600)
        // Each row's root view is expected to be a TextView; any other view fails the cast.
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    private fun openPicker(screen: CastActivateActivity): CastChooseRoomDialog {
        screen.findViewById<View>(R.id.tv_cast_room).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog is looked up by the tag it is shown under.
        return screen.supportFragmentManager.findFragmentByTag("CastChooseRoom") as CastChooseRoomDialog
    }

    @Test
    fun choosingARoomActivatesTheScreen() {
        // The code carries sn, mac and name; the %20 in the name decodes to a space, giving "Lobby
        // TV".
        val screen = scan("corplink://cast_activate?sn=SN-0001&mac=02:00:00:00:00:01&name=Lobby%20TV")
        assertEquals("Screen: Lobby TV (SN-0001)", screen.findViewById<TextView>(R.id.tv_cast_device).text.toString())

        val picker = openPicker(screen)
        // sorted by name: buildings, and the rooms of each
        assertEquals(listOf("Building A", "Building B"), rows(picker.binding.locationList).map { it.text.toString() })
        // Before any click the first building is selected and its rooms are listed.
        assertEquals(listOf("Room 102", "Room 301"), rows(picker.binding.roomList).map { it.text.toString() })
        rows(picker.binding.locationList)[1].performClick()
        assertEquals(listOf("Room 105", "Room 201"), rows(picker.binding.roomList).map { it.text.toString() })
        // OK without a room asks for one
        picker.binding.okButton.performClick()
        assertEquals("Choose a room first", ShadowToast.getTextOfLatestToast())

        // search: a building's name keeps all its rooms, a room's name only that room
        picker.binding.searchInput.setText("room 3")
        // For example, "room 3" matches only Room 301, so only Building A is kept, with that one
        // room.
        assertEquals(listOf("Building A"), rows(picker.binding.locationList).map { it.text.toString() })
        assertEquals(listOf("Room 301"), rows(picker.binding.roomList).map { it.text.toString() })
        picker.binding.searchInput.setText("building b")
        assertEquals(listOf("Room 105", "Room 201"), rows(picker.binding.roomList).map { it.text.toString() })
        rows(picker.binding.roomList)[0].performClick()
        picker.binding.okButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The chosen room shows as the building name followed by the room name.
        assertEquals("Building B Room 105", screen.findViewById<TextView>(R.id.tv_cast_room).text.toString())

        screen.findViewById<View>(R.id.btn_cast_activate).performClick()
        // On success the screen finishes itself and then shows the toast.
        assertTrue(waitFor(15) { screen.isFinishing })
        assertEquals("The room's screen is activated", ShadowToast.getTextOfLatestToast())
        val device = server.cast.devices["SN-0001"]!!
        // r4 is the room id the server stores for the room chosen above, Building B Room 105.
        assertEquals("r4", device.roomId)
        assertEquals("Lobby TV", device.name)
        // The server gives the activated device a six-digit PIN.
        assertTrue(device.pin!!.matches(Regex("\\d{6}")))
    }

    @Test
    fun anUnknownScreenGetsTheError() {
        // The MAC address differs from the one the server knows for SN-0001, so the activation is
        // refused.
        val screen = scan("corplink://cast_activate?sn=SN-0001&mac=02:00:00:00:00:99&name=Copy")
        val picker = openPicker(screen)
        // The first room of the building selected by default; which room it is does not matter
        // here.
        rows(picker.binding.roomList)[0].performClick()
        picker.binding.okButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val activate = screen.findViewById<View>(R.id.btn_cast_activate)
        activate.performClick()
        // The server's error text is shown as a toast.
        assertTrue(waitFor(15) { ShadowToast.getTextOfLatestToast() == "unknown device or room" })
        assertFalse(screen.isFinishing)
        // After a failure the screen stays open, the button works again and the server's record
        // for the device still has no room.
        assertTrue(activate.isEnabled)
        assertNull(server.cast.devices["SN-0001"]!!.roomId)
    }
}
