/*
 * Checks both logout rows of the settings page against the sessions the server holds. setUp opens
 * two sessions and stores the first as this app's session cookie. logOut signs out through the UI
 * and checks that the channel dropped and that local sign-in data is gone. Each test then queries
 * the server directly with each session, expecting 10401 for an ended session and 0 for one that
 * still works.
 */
package com.bytedance.topgo.activity

import com.bytedance.topgo.network.SignedInServer
import com.sanqihuyu.corplink.R
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.AppComponents
import unnamed.PreferenceStore

/** Sign-out from the settings page the drawer opens: this device, or every device. */
@RunWith(RobolectricTestRunner::class)
class SettingSignOutTest {
    @get:Rule
    val signedIn = SignedInServer()
    private val server get() = signedIn.server
    private lateinit var session: String
    private lateinit var otherDevice: String

    @Before
    fun setUp() {
        session = server.settings.startSession()
        otherDevice = server.settings.startSession()
        // Parsed against the server's own https URL so the cookie's host matches; Secure keeps it
        // to https requests.
        val cookie = Cookie.parse("https://${server.hostPort()}/".toHttpUrl(), "corplink_session=$session; Path=/; Secure")!!
        AppComponents.getInstance().putCookie(cookie.name, cookie, true)
    }

    @After
    fun tearDown() {
        closeOpened()
    }

    /** Signs out with the logout sheet's row [row]; the push channel closes, what sign-in stored is cleared. */
    private fun logOut(row: Int) {
        val main = launchHome().first
        assertTrue(waitFor(15) { server.push.isConnected() })
        logOutFrom(main, row)
        // After sign-out, the channel must close and both the stored ur_full value and the session
        // cookie must be gone.
        assertTrue(waitFor(10) { !server.push.isConnected() })
        assertNull(PreferenceStore.getInstance().getString("ur_full", null))
        assertNull(AppComponents.getInstance().getCookie("corplink_session"))
    }

    @Test
    fun loggingOutThisDeviceEndsItsSessionOnly() {
        logOut(R.id.tv_logout_current)

        assertEquals(10401, codeWithSession(server, session))
        // Logging out this device leaves the other session answering 0.
        assertEquals(0, codeWithSession(server, otherDevice))
    }

    @Test
    fun loggingOutEverywhereEndsEveryDevicesSession() {
        logOut(R.id.tv_logout_all)

        assertEquals(10401, codeWithSession(server, session))
        assertEquals(10401, codeWithSession(server, otherDevice))
    }
}
