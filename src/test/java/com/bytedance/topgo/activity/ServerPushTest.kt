/*
 * Drives the main screen's WebSocket push channel from the server's push endpoint and checks what
 * each message kind does on screen. Notices are added and pulled, an MFA dialog is shown and
 * closed, and a partner sign-in confirmation is started. The channel must reopen after a drop, and
 * must stay closed after sign-out. launchConnected starts the home page and waits for the channel
 * to open. Helpers read the visible notice texts, the showing push dialog and the app's calls on
 * the channel path. tearDown closes every screen, so no leftover channel takes later tests'
 * pushes.
 */
package com.bytedance.topgo.activity

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bytedance.topgo.activity.common.CommonWebviewActivity
import com.bytedance.topgo.fragment.HomeFragment
import com.bytedance.topgo.network.SignedInServer
import com.bytedance.topgo.network.WsClient
import com.sanqihuyu.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.ApiClient
import java.time.Duration

/** The server's pushes on the main screen's WebSocket, and the home page's notices. */
@RunWith(RobolectricTestRunner::class)
class ServerPushTest {
    @get:Rule
    val signedIn = SignedInServer()
    private val server get() = signedIn.server

    @After
    fun tearDown() {
        closeOpened()
    }

    private fun launchConnected(): Pair<MainActivity, HomeFragment> {
        val screens = launchHome()
        // Every test here needs the channel open before it pushes, so this fails unless it
        // connects within 15 s.
        assertTrue(waitFor(15) { server.push.isConnected() })
        return screens
    }

    /**
     * A hidden notice layout reads as an empty string, so removing the last notice counts as no
     * notices.
     */
    private fun notices(home: HomeFragment) = home.mBinding.layoutNotifyInfo.let { if (it.visibility == View.VISIBLE) texts(it) else "" }

    @Test
    fun aNotifyPushShowsItsNoticeAndAPullRemovesIt() {
        val home = launchConnected().second

        server.push.send("notify_info", """{"type":"push","id":"n-1","content":"Install the Wi-Fi certificate"}""")
        assertTrue(waitFor(10) { "Install the Wi-Fi certificate" in notices(home) })

        // The pull carries only the id n-1, without the content, and still removes the notice.
        server.push.send("notify_info", """{"type":"pull","id":"n-1"}""")
        assertTrue(waitFor(10) { "Install the Wi-Fi certificate" !in notices(home) })
    }

    @Test
    fun anMfaPushShowsTheRequestAndItsRevocationClosesIt() {
        launchConnected()
        // The push carries only the message id, and the dialog's text can only come from this
        // entry, so it must exist before the push.
        server.mfaPushes["m-2"] = "Sign-in request"
        server.push.send("push_mfa", """{"message_id":"m-2"}""")
        assertTrue(waitFor(15) { pushDialog() != null })

        server.mfaPushes.remove("m-2")
        // The revoke names the same id, and the dialog must be gone within 15 s.
        server.push.send("revoke_push_mfa", """{"message_id":"m-2"}""")
        assertTrue(waitFor(15) { pushDialog() == null })
    }

    /**
     * Searches every dialog shown so far, not only the latest, and keeps one that is still showing
     * the request text.
     */
    private fun pushDialog() = ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && "Sign-in request" in texts(it.window!!.decorView) }

    @Test
    fun aPartnerSignInPushOpensItsConfirmationWithTheToken() {
        val main = launchConnected().first
        // This message's payload is the bare token, not JSON.
        server.push.send("push_xiaomi_login", "token-9")

        assertEquals("token-9", awaitStarted(main, MiScanLoginConfirmActivity::class.java).getStringExtra("token"))
    }

    @Test
    fun aDroppedChannelIsOpenedAgainAfterTheDelay() {
        launchConnected()
        server.push.drop()
        assertFalse(server.push.isConnected())

        // opened counts channel opens, so 2 means exactly one reopen after the drop, with the
        // channel live again.
        assertTrue(waitFor(20) { server.push.opened.get() == 2 && server.push.isConnected() })
    }

    @Test
    fun aSignOutClosesTheChannelAndNothingOpensItAgain() {
        logOutFrom(launchConnected().first, R.id.tv_logout_current)
        // the app's channel call has ended: its close was answered
        assertTrue(waitFor(15) { !server.push.isConnected() && pushCalls() == 0 })

        // Twice the reconnect delay of looper time, enough for a pending reconnect to fire if
        // sign-out had left one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WsClient.RECONNECT_DELAY_MS * 2))
        assertEquals(0, pushCalls())
        // Still only the first open: nothing reopened the channel.
        assertEquals(1, server.push.opened.get())
    }

    /**
     * Counts the shared API client's running and queued OkHttp calls whose path is the channel
     * path; 0 means the socket call has fully ended.
     */
    private fun pushCalls() = ApiClient.instance.client.dispatcher.let { it.runningCalls() + it.queuedCalls() }
        .count { it.request().url.encodedPath == WsClient.PATH }

    @Test
    fun theDeviceRegistrationNoticeOpensItsLink() {
        server.labLinks.add("corplink://device_apply")
        server.ticketStrategyKey = "strategy-1"
        val (main, home) = launchHome()
        assertTrue(waitFor(15) { "Register this device to keep access" in notices(home) })

        // The notice layout's children are all cast to TextView, and only the one with the
        // registration text is clicked.
        val layout = home.mBinding.layoutNotifyInfo
        (0 until layout.childCount).map { layout.getChildAt(it) as TextView }
            .first { it.text.toString() == "Register this device to keep access" }.performClick()

        val page = awaitStarted(main, CommonWebviewActivity::class.java)
        // The notice's link opens the server's own h5 device_apply page on its host and port.
        assertEquals("https://${server.hostPort()}/h5/device_apply/", page.getStringExtra("url"))
    }
}
