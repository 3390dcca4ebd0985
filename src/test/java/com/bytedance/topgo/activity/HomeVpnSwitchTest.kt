/*
 * Drives the home page's VPN switch in Robolectric against a local VPN node, with a signed-in
 * server supplied by the JUnit rule. Each test starts a fresh node before the VPN process and
 * hosted service are prepared. Tear-down closes the screens, turns the tunnel off and shuts the
 * node down, in that order. Assertions read the node's counters (connection requests, probes,
 * reports) and the home fragment's card bindings, polling with waitFor because the connection work
 * runs asynchronously. The last test checks only the traffic formatter.
 */
package com.bytedance.topgo.activity

import android.widget.TextView
import com.bytedance.topgo.base.vpn.VpnOperatorImplKt
import com.bytedance.topgo.fragment.HomeFragment
import com.bytedance.topgo.network.SignedInServer
import com.sanqihuyu.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.VpnNodeServer
import wireguard.Wireguard
import java.util.concurrent.CountDownLatch

/** The home VPN switch through MainActivity.connectVpn; the test does the host's part of the service. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class HomeVpnSwitchTest {
    /**
     * The rule supplies the signed-in server; server is a getter, so each access reads the rule's
     * current value.
     */
    @get:Rule
    val signedIn = SignedInServer()
    private val server get() = signedIn.server
    /**
     * Assigned in setUp before any test body runs; lateinit throws if it is read earlier.
     */
    private lateinit var node: VpnNodeServer

    @Before
    fun setUp() {
        node = VpnNodeServer.start("Node A")
        node.otpSecret = server.otpSecret // the node takes only the current code of the user's seed
        freshVpnProcess()
        hostVpnService()
    }

    @After
    fun tearDown() {
        // Tear-down reverses set-up: screens first, then the tunnel, then the node.
        closeScreens()
        Wireguard.turnOff()
        node.shutdown()
    }

    @Test
    fun aBreakReconnectsToTheNodeAndTheSwitchConnectsAgainAfterADisconnect() {
        // Switching on makes exactly one connection request, and a non-empty download label shows
        // the traffic card has started updating.
        val (activity, home) = launchHome()
        switchOnAndConnect(activity, home)
        assertEquals(1, node.connRequests.get())
        assertTrue(waitFor(15) { home.mVpnCardBinding.tvVpnDownload.text.isNotEmpty() })

        // the node forgets the session; the tunnel reports the break and the service reconnects
        fun keepAlives() = node.reports.count { it.contains("\"type\":100") }
        // Baseline count of keep-alive reports (type 100) taken before the break, so the wait
        // below needs a report sent after it.
        val keepAlives = keepAlives()
        node.loseSession()
        // The reconnect is proven by a second connection request together with a keep-alive report
        // newer than the baseline.
        assertTrue(waitFor(15) { node.connRequests.get() == 2 && keepAlives() > keepAlives })
        // A later rise in this probe count shows the node is still being probed after the
        // reconnect.
        val probes = node.probes.get()
        assertTrue(waitFor(15) { node.probes.get() > probes })
        assertTrue(home.isVpnConnected)

        // Unchecking disconnects; switching on again must bring the count to three: the first
        // connect, the reconnect and this one.
        home.mVpnCardBinding.switchVpn.isChecked = false
        assertTrue(waitFor(10) { !home.isVpnConnected })
        switchOnAndConnect(activity, home)
        assertEquals(3, node.connRequests.get())
    }

    @Test
    fun refusalAndKickOutReachTheHomePageWithTheNodesMessage() {
        val (activity, home) = launchHome()
        // Answers are queued in order. The dialog must show the second answer, so the 1010 refusal
        // alone does not end the attempt.
        node.connAnswers.add(arrayOf(1010, "key expired"))
        node.connAnswers.add(arrayOf(1020, "Node is full"))

        switchOn(activity, home)
        assertTrue(waitFor(15) { home.mVpnConnFailDialog?.isShowing == true })
        // The dialog text is the node's message followed by its code in parentheses: "Node is
        // full" with 1020 gives "Node is full(1020)".
        assertEquals("Node is full(1020)", home.mVpnConnFailDialog!!.findViewById<TextView>(R.id.tv_message).text.toString())
        assertFalse(home.mVpnCardBinding.switchVpn.isChecked)
        home.mVpnConnFailDialog!!.dismiss()

        // the node answers the first keep-alive report only once the home page shows the connection
        node.kickOutReason = "Signed in on another device"
        node.holdReports = CountDownLatch(1)
        switchOnAndConnect(activity, home)
        // The operator's own connected state is awaited before the latch is released. The kick-out
        // then arrives with code 1000 and must uncheck the switch and clear the page's connected
        // flag.
        assertTrue(waitFor(15) { VpnOperatorImplKt.getInstance(true, true).isConnected() })
        node.holdReports.countDown()
        assertTrue(waitFor(10) { home.mVpnConnFailDialog?.isShowing == true })
        assertEquals("Signed in on another device(1000)", home.mVpnConnFailDialog!!.findViewById<TextView>(R.id.tv_message).text.toString())
        assertFalse(home.mVpnCardBinding.switchVpn.isChecked)
        assertFalse(home.isVpnConnected)
    }

    @Test
    fun anIdleSessionEndsWithItsToast() {
        // The threshold of 1000000 is far above any traffic this test sends, so the first idle
        // check must end the session.
        node.autoDisconnectSetting = """{"idle_config":{"switch":true,"idle_time":1,"threshold":1000000}}"""
        val (activity, home) = launchHome()
        val idleText = RuntimeEnvironment.getApplication().getString(R.string.auto_disconnect_idle)

        // a minute after connecting, the idle check finds less traffic than the node's threshold
        switchOn(activity, home)
        // The toast comes first, then a disconnect report of type 101 must reach the node.
        assertTrue(waitFor(60) { ShadowToast.getTextOfLatestToast() == idleText })
        assertTrue(waitFor(15) { node.reports.any { it.contains("\"type\":101") } })
        assertFalse(home.isVpnConnected)
        assertFalse(home.mVpnCardBinding.switchVpn.isChecked)
    }

    @Test
    fun theCardsTrafficIsInBytesKilobytesOrMegabytes() {
        // The megabyte case fixes a base of 1000: 2000000 / 1000 / 1000 gives 2.0, whereas
        // 1024-based steps would give 1.9.
        assertEquals("500.0B", HomeFragment.formatTraffic(500.0))
        assertEquals("2.0K", HomeFragment.formatTraffic(2000.0))
        assertEquals("2.0M", HomeFragment.formatTraffic(2_000_000.0))
    }
}
