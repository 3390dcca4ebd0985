/*
 * Drives the VPN settings page, opened from the home card, against three nodes. These are Node A,
 * Node B with mode 1, and a cloud node offering exits 7 (Tokyo) and 9 (Frankfurt). setUp starts
 * the nodes, resets the VPN state kept across tests and hosts the VPN service. tearDown closes the
 * screens, turns the tunnel off and stops all three nodes. openSettings goes through the card's
 * settings dialog and waits for the page's view, and backHome waits until navigation returns to
 * the home destination. One test picks full mode and a cloud exit and checks the reconnect
 * request. The other checks refresh, diagnose, an unchanged confirm and a split-mode confirm.
 */
package com.bytedance.topgo.activity

import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.base.vpn.VpnLocationPingManager
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.fragment.HomeFragment
import com.bytedance.topgo.fragment.VpnSettingFragment
import com.bytedance.topgo.network.SignedInServer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sanqihuyu.corplink.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.VpnNodeServer
import unnamed.VpnPreferences
import wireguard.Wireguard

/** The VPN settings page as the home card opens it, against three stand-in nodes. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class VpnSettingTest {
    @get:Rule
    val signedIn = SignedInServer()
    private val server get() = signedIn.server
    private lateinit var nodeA: VpnNodeServer
    private lateinit var nodeB: VpnNodeServer
    private lateinit var cloud: VpnNodeServer

    @Before
    fun setUp() {
        nodeA = VpnNodeServer.start("Node A")
        nodeB = VpnNodeServer.start("Node B")
        nodeB.mode = 1
        cloud = VpnNodeServer.start("Cloud")
        cloud.cloud = true
        // Exit ids map to names; the test later picks Frankfurt and expects export_id 9 in the
        // connect request.
        cloud.exports[7] = "Tokyo"
        cloud.exports[9] = "Frankfurt"
        freshVpnProcess()
        hostVpnService()
    }

    @After
    fun tearDown() {
        closeScreens()
        Wireguard.turnOff()
        listOf(nodeA, nodeB, cloud).forEach { it.shutdown() }
    }

    /** The card's settings row, then the dialog's server row (both modes have several nodes). */
    private fun openSettings(activity: MainActivity, home: HomeFragment): VpnSettingFragment {
        home.mVpnCardBinding.vVpnSet.performClick()
        // The latest dialog is the one the settings row just opened, and its server row leads to
        // the page.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.layout_server).performClick()
        var page: VpnSettingFragment? = null
        // Polls for the page under the nav host until its view exists, since navigation completes
        // on later looper turns.
        assertTrue(waitFor(15) {
            page = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
                .childFragmentManager.fragments.firstOrNull { it is VpnSettingFragment } as VpnSettingFragment?
            page?.view != null
        })
        return page!!
    }

    private fun backHome(activity: MainActivity) =
        waitFor(15) { activity.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.nav_home }

    @Test
    fun confirmingTheCloudNodeWithAnExitInFullModeReconnectsThere() {
        // Stored before launch, so the first connect goes to Node A, as the count below checks.
        VpnPreferences.saveNode("Node A")
        val (activity, home) = launchHome()
        switchOnAndConnect(activity, home)
        assertEquals(1, nodeA.connRequests.get())
        val page = openSettings(activity, home)
        val nodes = page.requireView().findViewById<RecyclerView>(R.id.rv_node)

        // Picking full mode must list the cloud node; its row is waited for before it is clicked.
        page.requireView().findViewById<View>(R.id.tv_mode_full).performClick()
        assertTrue(waitFor(15) { row(nodes, R.id.tv_node, "Cloud") != null })
        row(nodes, R.id.tv_node, "Cloud")!!.performClick()
        // the cloud node's row offers its exits, as the node lists them
        assertTrue(waitFor(15) { row(nodes, R.id.tv_node, "Cloud")?.findViewById<View>(R.id.v_export_hot)?.visibility == View.VISIBLE })
        // Tapping the cloud row's exit spot opens a bottom sheet listing its exits.
        row(nodes, R.id.tv_node, "Cloud")!!.findViewById<View>(R.id.v_export_hot).performClick()
        assertTrue(waitFor(15) { (ShadowDialog.getLatestDialog() as? BottomSheetDialog)?.isShowing == true })
        val sheet = ShadowDialog.getLatestDialog()
        // An id of 0 makes row() match the sheet's row views by their own text.
        row(sheet.findViewById(R.id.rv_export), 0, "Frankfurt")!!.performClick()
        sheet.findViewById<View>(R.id.tv_export_confirm).performClick()
        // The chosen exit shows on the cloud row before the page itself is confirmed.
        assertEquals("Frankfurt", row(nodes, R.id.tv_node, "Cloud")!!.findViewById<TextView>(R.id.tv_export).text.toString())

        page.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(backHome(activity))
        // Exactly one connect to the cloud node, with the home page connected.
        assertTrue(waitFor(15) { cloud.connRequests.get() == 1 && home.isVpnConnected })
        // The first connect body the cloud node recorded, as JSON: exit 9 (Frankfurt) in Full
        // mode.
        val conn = JSONObject(cloud.conns[0])
        assertEquals(9, conn.getInt("export_id"))
        assertEquals("Full", conn.getString("mode"))
        assertEquals(VpnInfoBean.VpnMode.FULL, VpnPreferences.getMode())
        // The card's node name updates after the reconnect, hence the wait.
        assertTrue(waitFor(15) { home.homeViewModel.getCurrentVpnNode() == "Cloud" })
        assertEquals("Full", home.mVpnCardBinding.tvVpnMode.text.toString())
        assertEquals(View.VISIBLE, home.mVpnCardBinding.ivVpnNode.visibility)
    }

    @Test
    fun refreshPingsAgainAndAnUnchangedConfirmOnlyGoesBack() {
        // Full mode is saved before launch, and the card shows it from the start.
        VpnPreferences.saveMode(VpnInfoBean.VpnMode.FULL)
        val (activity, home) = launchHome()
        assertEquals("Full", home.mVpnCardBinding.tvVpnMode.text.toString())
        val page = openSettings(activity, home)
        val nodes = page.requireView().findViewById<RecyclerView>(R.id.rv_node)
        fun delayOfA() = row(nodes, R.id.tv_node, "Node A")?.findViewById<TextView>(R.id.tv_delay)?.text?.toString()
        // Waits until Node A shows a delay in ms and the ping manager has stopped, so the refresh
        // below starts a new round.
        assertTrue(waitFor(10) { delayOfA()?.endsWith("ms") == true && !VpnLocationPingManager.isRunning() })

        // the node now answers its latency test slowly: refresh lists and pings the nodes again
        nodeA.pingDelayMs = 600
        // Ping count before the refresh; a higher count afterwards proves the refresh pinged
        // again.
        val pings = nodeA.pings.get()
        page.requireView().findViewById<View>(R.id.tv_refresh).performClick()
        // The node's 600 ms answer must show as the page's timeout text.
        assertTrue(waitFor(10) { nodeA.pings.get() > pings && delayOfA() == activity.getString(R.string.home_vpn_setting_timeout) })

        page.requireView().findViewById<View>(R.id.tv_diagnose).performClick()
        // Diagnose starts DiagnoseEntryActivity from the main activity.
        assertEquals(DiagnoseEntryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        page.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(backHome(activity))
        // A confirm with nothing changed only navigates back: no node sees a connect request.
        assertEquals(0, nodeA.connRequests.get() + nodeB.connRequests.get() + cloud.connRequests.get())

        // split chosen and confirmed: stored, and the card shows it
        val again = openSettings(activity, home)
        // Split is chosen on a freshly opened page and then confirmed.
        again.requireView().findViewById<View>(R.id.tv_mode_split).performClick()
        again.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(backHome(activity))
        // Split is stored, and the card's mode text follows it.
        assertEquals(VpnInfoBean.VpnMode.SPLIT, VpnPreferences.getMode())
        assertTrue(waitFor(15) { home.mVpnCardBinding.tvVpnMode.text.toString() == "Split" })
    }
}
