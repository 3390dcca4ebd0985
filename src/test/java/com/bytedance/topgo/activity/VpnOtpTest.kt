/*
 * Connects from the home switch to a single node whose one-time-code seed differs from the user's,
 * and expects the node to refuse. setUp starts the node, resets the VPN state kept across tests in
 * one JVM and hosts the VPN service. tearDown closes the screens, turns the tunnel off and stops
 * the node. The test grants the VPN permission by hand, then waits for a connect attempt and the
 * failure dialog.
 */
package com.bytedance.topgo.activity

import android.app.Activity
import android.widget.TextView
import com.sanqihuyu.corplink.R
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.VpnNodeServer
import wireguard.Wireguard
import com.bytedance.topgo.network.SignedInServer

/**
 * The one-time code that a VPN connect from the home switch sends: a node that holds another seed
 * refuses it (HomeVpnSwitchTest connects to a node that holds the user's seed).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class VpnOtpTest {
    @get:Rule
    val signedIn = SignedInServer()
    private val server get() = signedIn.server
    private lateinit var node: VpnNodeServer

    @Before
    fun setUp() {
        node = VpnNodeServer.start("Node A")
        freshVpnProcess()
        hostVpnService()
    }

    @After
    fun tearDown() {
        closeScreens()
        Wireguard.turnOff()
        node.shutdown()
    }

    @Test
    fun nodeWithAnotherSeedRefusesTheConnect() {
        val (activity, home) = launchHome()

        // The seed is set after launch but before the switch, so the connect below is checked
        // against it.
        node.otpSecret = "GEZDGNBVGY3TQOJQ"
        home.mVpnCardBinding.switchVpn.isChecked = true
        assertTrue(waitFor(15) { shadowOf(activity).peekNextStartedActivityForResult() != null })
        // Answers the system's VPN permission request with RESULT_OK.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        // Allows up to 40 s for the node to have seen a connect request and for the failure dialog
        // to be showing.
        assertTrue(waitFor(40) { node.connRequests.get() > 0 && home.mVpnConnFailDialog?.isShowing == true })
        assertFalse(home.isVpnConnected)
        // The refusal turns the switch back off.
        assertFalse(home.mVpnCardBinding.switchVpn.isChecked)
        val message = home.mVpnConnFailDialog!!.findViewById<TextView>(R.id.tv_message).text.toString()
        assertTrue(message, message.contains("the one-time code is wrong"))
    }
}
