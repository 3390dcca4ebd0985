/*
 * Robolectric test that a sign-out reason from the SignedInServer rule makes the main screen show
 * a dialog containing that reason. Confirming the dialog must open sign-in and clear the stored
 * user name and the session cookie.
 */
package com.bytedance.topgo.base

import android.os.Looper
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.bytedance.topgo.network.SignedInServer
import com.sanqihuyu.corplink.R
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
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
import unnamed.AppComponents
import unnamed.PreferenceStore

@RunWith(RobolectricTestRunner::class)
class SignOutTest {
    @get:Rule
    val signedIn = SignedInServer()
    private val server get() = signedIn.server

    @Before
    fun setUp() {
        // The cookie is parsed against the server's host and port, so the cookie store matches it
        // to the app's https requests.
        val session = Cookie.parse("https://${server.hostPort()}/".toHttpUrl(), "corplink_session=s1; Path=/; Secure")!!
        AppComponents.getInstance().putCookie(session.name, session, true)
    }

    @Test
    fun aLogoutReasonShowsTheDialogWhoseConfirmClearsTheSignInAndOpensSignIn() {
        server.signIn.kickOutScene = "admin_kick_out"
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // Polls for up to 15 s, idling the main looper between real 20 ms sleeps so that callbacks
        // posted from network threads get to run.
        val end = System.currentTimeMillis() + 15000
        while (!logoutDialogShown() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(logoutDialogShown())

        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_positive).performClick()

        assertEquals(LoginV2Activity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertNull(PreferenceStore.getInstance().getString("ur_full", null))
        assertNull(AppComponents.getInstance().getCookie("corplink_session"))
    }

    private fun logoutDialogShown(): Boolean {
        val dialog = ShadowDialog.getLatestDialog() ?: return false
        // Only a showing dialog whose text contains kickOutReason counts, so some other dialog
        // shown earlier does not end the wait.
        return dialog.isShowing && server.signIn.kickOutReason in texts(dialog.window!!.decorView)
    }

    /**
     * Collects text depth-first from every TextView under the view, joined by spaces. Other leaf
     * views add an empty string.
     */
    private fun texts(view: android.view.View): String = when (view) {
        is android.widget.TextView -> view.text.toString()
        is android.view.ViewGroup -> (0 until view.childCount).joinToString(" ") { texts(view.getChildAt(it)) }
        else -> ""
    }
}
