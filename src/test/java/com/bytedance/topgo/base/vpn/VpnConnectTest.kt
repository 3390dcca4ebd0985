/*
 * Robolectric tests of the VPN connect path against a VpnNodeServer and a StandInServer. setUp
 * creates WgaVpnService, registers its binder for bindService and binds through VpnCommunicate to
 * get the VpnManager every test uses. vpnInfoForNode fetches and caches the node list and saves
 * the node, so VpnUtils resolves to it. The tests then cover connecting, refusal, kick-out, a
 * stopped reconnect and pings through VpnLocationPingManager. tearDown disconnects before shutting
 * both servers down.
 */
package com.bytedance.topgo.base.vpn

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import org.robolectric.RuntimeEnvironment
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.network.activateWith
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSystemClock
import standin.StandInServer
import standin.VpnNodeServer
import unnamed.ApiClient
import unnamed.ApiService
import unnamed.ServerLocationMapper
import unnamed.VpnPreferences
import java.io.DataInputStream
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import kotlin.concurrent.thread

/**
 * The VPN service path against the stand-in node: the test does the host's part (creates the
 * service, registers its binder, and gives the tun interface that the system would), the app's
 * code binds (VpnCommunicate), picks the node from /api/vpn/list and connects through the binder.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [VpnConnectTest.ShadowVpnBuilder::class])
class VpnConnectTest {
    /** The system's part of establish(): a tun interface (here a plain file). */
    @Implements(VpnService.Builder::class)
    class ShadowVpnBuilder {
        /**
         * Every call creates a new temporary file opened read-write and returns its descriptor as
         * the tun interface.
         */
        @Implementation
        fun establish(): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StandInServer
    private lateinit var node: VpnNodeServer
    private lateinit var manager: VpnManager

    @Before
    fun setUp() {
        server = StandInServer.start()
        activateWith(server)
        node = VpnNodeServer.start("Node A")
        val service = Robolectric.buildService(WgaVpnService::class.java).create().get()
        // The binder has to be registered before bindVpnService, since Robolectric hands it only
        // to connections for this component name.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, WgaVpnService::class.java), service.onBind(Intent(app, WgaVpnService::class.java))
        )
        var bound: VpnManager? = null
        // The callback receives the VpnManager when the service connects. Idling the main looper
        // delivers that connection, and bound!! fails setUp if it never arrives.
        VpnCommunicate(app) { bound = it }.bindVpnService()
        shadowOf(Looper.getMainLooper()).idle()
        manager = bound!!
    }

    @After
    fun tearDown() {
        // Disconnects first, so the service stops using the node before the node and the API
        // server close.
        manager.disconnectVpn(null)
        node.shutdown()
        server.shutdown()
    }

    /** What the app connects with: the node's location from /api/vpn/list. */
    private fun vpnInfoForNode(): VpnInfoBean {
        // Calls the suspend API directly. Its data is the node list that ServerLocationMapper
        // turns into the location beans the cache serves.
        val dots = runBlocking { ApiClient.instance.retrofit.create(ApiService::class.java).getVpnLocations() }!!.data
        VpnLocationCacheManager.setVpnLocBeans(ServerLocationMapper.toLocationBeans(dots))
        VpnPreferences.saveNode(node.name)
        val bean = VpnInfoBean()
        // The mode is chosen first because getFitVpnLocation takes it as an argument.
        bean.mode = VpnUtils.getFitVpnMode(app)
        bean.location = VpnUtils.getFitVpnLocation(app, bean.mode)
        return bean
    }

    /**
     * Polls in real time every 100 ms and checks once more after the deadline, so a condition met
     * at the last moment still counts.
     */
    private fun waitFor(seconds: Int, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            if (condition()) return true
            Thread.sleep(100)
        }
        return condition()
    }

    @Test
    fun connectsToTheNodeAndDisconnects() {
        val result = manager.connectVpn(vpnInfoForNode())

        assertEquals(ConnStatus.ConnStatusSuccess, result.entity.status)
        assertEquals("Node A", result.location.name)
        assertEquals("Node A", result.location.currentDotBean.name)
        // The expected address is derived from the node's id as 10.8.0.(1 + id); for example, id 1
        // gives 10.8.0.2.
        assertEquals("10.8.0.${1 + node.id}", result.entity.params.localAddr)
        // Received bytes and the node's probe count grow only when the tunnel actually exchanges
        // packets with the node.
        assertTrue(waitFor(15) { manager.vpnStatus.entity.statisticInfo.receiveBytes > 0 })
        assertTrue(node.probes.get() > 0)

        assertTrue(manager.disconnectVpn(null))
        assertEquals(ConnStatus.ConnStatusUserBreak, manager.vpnStatus.entity.status)
        // The report reaches the node asynchronously, so the wait allows up to 15 s for one
        // containing type 101.
        assertTrue(waitFor(15) { node.reports.any { it.contains("\"type\":101") } })
    }

    @Test
    fun aRefusingNodeEndsInFailureWithItsMessage() {
        // Two queued refusals. The node sees two connection requests, and the second refusal's
        // code and message become the result.
        node.connAnswers.add(arrayOf(1010, "key expired"))
        node.connAnswers.add(arrayOf(1020, "Node is full"))

        val result = manager.connectVpn(vpnInfoForNode())

        assertEquals(2, node.connRequests.get())
        assertEquals(ConnStatus.ConnStatusOther, result.entity.status)
        assertEquals(1020, result.entity.errorCode)
        assertEquals("Node is full", result.entity.errorMessage)
    }

    @Test
    fun kickOutOnTheKeepAliveReportDisconnectsWithItsReason() {
        // With a kick-out reason set, the status ends as ConnStatusOther with code 1000 and that
        // reason. localParams stay set.
        node.kickOutReason = "Signed in on another device"

        manager.connectVpn(vpnInfoForNode())

        assertTrue(waitFor(10) { manager.vpnStatus.entity.status == ConnStatus.ConnStatusOther })
        assertEquals(1000, manager.vpnStatus.entity.errorCode)
        assertEquals("Signed in on another device", manager.vpnStatus.entity.errorMessage)
        assertTrue(manager.vpnStatus.entity.params.localParams != null)
    }

    @Test
    fun aReconnectTheUserStoppedIsNotTriedAgainLater() {
        manager.connectVpn(vpnInfoForNode())
        assertTrue(manager.disconnectVpn(null))
        vpnInfoForNode() // the node list fetched again, as the home page does
        // Counted after the refetch, so only connection attempts made from here on would break the
        // equality below.
        val requests = node.connRequests.get()

        // the reconnect loop that the disconnect stopped ends, and its 30 s pass
        (manager as VpnManagerImpl).tryReConnectVpn(manager.vpnStatus)
        // idleFor advances the main looper's simulated clock, so no real 31 s pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))

        assertEquals(requests, node.connRequests.get())
        assertEquals(ConnStatus.ConnStatusUserBreak, manager.vpnStatus.entity.status)
    }

    /** A 0x81 probe's answer: its 12-byte header with bytes 4..5 cleared. */
    private fun pong(frame: ByteArray) = frame.copyOf(12).also { it[4] = 0; it[5] = 0 }

    @Test
    fun aPingAveragesOnlyTheProbesThatWereAnswered() = runBlocking {
        // VPN ports that answer the first of the three probes, 40 ms later by the device's clock
        val loopback = InetAddress.getLoopbackAddress()
        // Loopback server with an ephemeral port and a backlog of 1; the thread serves a single
        // connection.
        val tcp = ServerSocket(0, 1, loopback)
        thread(isDaemon = true) {
            tcp.accept().use { socket ->
                val input = DataInputStream(socket.getInputStream())
                val length = ByteArray(4).also { input.readFully(it) }
                // Frames are length-prefixed with four little-endian bytes. The answer uses the
                // same layout, 4 + 12 = 16 bytes.
                val frame = ByteArray(ByteBuffer.wrap(length).order(ByteOrder.LITTLE_ENDIAN).int).also { input.readFully(it) }
                // Advancing the shadow clock by 40 ms before answering makes the expected round
                // trip exactly 40, whatever the real elapsed time.
                ShadowSystemClock.advanceBy(Duration.ofMillis(40))
                socket.getOutputStream().write(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(12).put(pong(frame)).array())
            }
        }
        val udp = DatagramSocket(0, loopback)
        thread(isDaemon = true) {
            // A 64-byte buffer is enough for the probe; only its first 12 bytes go back to the
            // sender's address.
            val probe = DatagramPacket(ByteArray(64), 64)
            udp.receive(probe)
            ShadowSystemClock.advanceBy(Duration.ofMillis(40))
            udp.send(DatagramPacket(pong(probe.data), 12, probe.socketAddress))
        }
        try {
            // Only one probe per protocol is answered, so an expected 40 shows that the unanswered
            // probes are left out of the average.
            assertEquals(40L, VpnLocationPingManager.reqTcpPing("127.0.0.1", tcp.localPort))
            assertEquals(40L, VpnLocationPingManager.reqUdpPing("127.0.0.1", udp.localPort))
        } finally {
            tcp.close()
            udp.close()
        }
    }

    @Test
    fun aCancelledPingRoundLeavesTheNextRoundFree() = runBlocking {
        vpnInfoForNode()
        val locations = VpnLocationCacheManager.vpnLocBeans
        // A 1 s delay on the node keeps the first round in flight, so the cancellation lands
        // mid-ping.
        node.pingDelayMs = 1000
        val round = launch(Dispatchers.IO) { VpnLocationPingManager.excuteSuspend(locations) }
        assertTrue(waitFor(15) { node.pings.get() > 0 })
        // cancelAndJoin returns only after the round has finished cancelling, so the next round
        // cannot overlap it.
        round.cancelAndJoin()

        node.pingDelayMs = 0
        // With no delay, this round must return true even though the previous round was cancelled
        // part-way.
        assertTrue(VpnLocationPingManager.excuteSuspend(locations))
    }
}
