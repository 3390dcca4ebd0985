package com.bytedance.topgo.network

import com.bytedance.topgo.activity.ShadowVpnBuilder
import com.bytedance.topgo.activity.closeScreens
import com.bytedance.topgo.activity.freshVpnProcess
import com.bytedance.topgo.activity.hostVpnService
import com.bytedance.topgo.activity.launchHome
import com.bytedance.topgo.activity.switchOnAndConnect
import com.bytedance.topgo.activity.waitFor
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.VpnNodeServer
import unnamed.AppInitHelper
import unnamed.EventCacheStore
import wireguard.Wireguard
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Collection
import java.util.concurrent.atomic.AtomicInteger

/** APM events from the app's own reports (the VPN's) through EventCacheStore's queue and rounds to the server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class EventCacheStoreTest {
    @get:Rule
    val signedIn = SignedInServer()
    private val server get() = signedIn.server
    private lateinit var node: VpnNodeServer

    @Before
    fun setUp() {
        node = VpnNodeServer.start("Node A")
        node.otpSecret = server.otpSecret
        freshVpnProcess()
        hostVpnService()
        freshApmProcess()
    }

    @After
    fun tearDown() {
        closeScreens()
        Wireguard.turnOff()
        node.shutdown()
    }

    /** What a new process starts with: APM not set up, and the store with nothing uploaded, counted or queued. */
    private fun freshApmProcess() {
        AppInitHelper.apmInited = false
        fun field(name: String) = EventCacheStore::class.java.getDeclaredField(name).apply { isAccessible = true }
        field("lastUploadTime").setLong(null, 0)
        (field("eventCount").get(null) as AtomicInteger).set(0)
        (field("eventQueue").get(null) as Collection<*>).clear()
    }

    /** The event of that name the server received, whole. */
    private fun received(name: String) = server.events.map { JSONObject(it) }.firstOrNull { it.optString("event_name") == name }

    @Test
    fun aConnectionEventReachesTheServerWithinTheInterval() {
        server.apmInterval = 5
        val (activity, home) = launchHome()
        switchOnAndConnect(activity, home)

        assertTrue(waitFor(15) { received("vpn_connection_status") != null })
        val delay = System.currentTimeMillis() - received("vpn_connection_status")!!.getLong("event_time")
        // the next round comes at most one interval after the event (room left for the upload on a loaded machine)
        assertTrue("$delay ms", delay < 2 * 5000)
    }

    @Test
    fun theCountLimitSendsTheEventsBeforeTheInterval() {
        server.apmMaxReport = 2
        server.apmInterval = 600
        val (activity, home) = launchHome()
        switchOnAndConnect(activity, home)
        home.mVpnCardBinding.switchVpn.isChecked = false
        assertTrue(waitFor(10) { !home.isVpnConnected })

        // the second event reaches the count: a round at once, not 600 s after the first
        assertTrue(waitFor(15) { received("vpn_connection_status") != null && received("vpn_disconnect_status") != null })
    }

    @Test
    fun failedUploadKeepsTheFileForTheNextScan() = runBlocking {
        server.shutdown()
        val file = File(EventCacheStore.getLogDir(), "2.up")
        DataOutputStream(FileOutputStream(file)).use { it.writeChars("""{"name":"a"}""") }

        EventCacheStore.uploadPendingFiles()

        assertTrue(file.exists())
    }
}
