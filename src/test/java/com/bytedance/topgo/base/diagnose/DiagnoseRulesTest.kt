/*
 * Robolectric tests of three values the diagnosis derives. These are the Wi-Fi channel for a
 * frequency, the hop order and gap filling of traceroute lines in MultiCallbackListener, and the
 * delay and jitter CheckPrivateNetworkItem reports for a probe URL on a StandInServer. Each test
 * builds its input directly and reads the value back from the result structure.
 */
package com.bytedance.topgo.base.diagnose

import com.bytedance.topgo.bean.DiagnoseConfigBean
import com.bytedance.topgo.bean.DiagnoseNetworkItem
import com.bytedance.topgo.network.activateWith
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer
import unnamed.DiagnoseParam
import unnamed.MultiCallbackListener
import unnamed.TraceResult

/** The rules the diagnosis' checks rest on. */
@RunWith(RobolectricTestRunner::class)
class DiagnoseRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun wifiChannelFromFrequency() {
        // Frequency in MHz mapped to the expected channel, covering both bands' edges. 2400 and 0
        // lie outside every channel and expect -1.
        val channels = mapOf(2412 to 1, 2437 to 6, 2472 to 13, 2484 to 14, 5180 to 36, 5320 to 64, 5745 to 149, 5825 to 165, 2400 to -1, 0 to -1)
        for ((frequency, channel) in channels) {
            val net = CheckNetStatusItem.DiagnoseResultNet()
            net.wifiFrenquency = frequency
            val result = DiagnoseItemResult(DiagnoseCheckType.NET_CHECK).apply { this.result = DiagnoseResultType.ITEM_SUCCESS }
            // collectionInfo returns a JSON entry, and the derived channel is read from
            // info.wifi.channel.
            val entry = net.collectionInfo(app, result, JSONArray())
            assertEquals("$frequency MHz", channel, entry.getJSONObject("info").getJSONObject("wifi").getInt("channel"))
        }
    }

    @Test
    fun tracerouteLinesInHopOrderWithGapsFilledEndAtTheHostReached() {
        val lines = java.util.LinkedList<Any?>(listOf("3. 192.0.2.9 5ms", "1. 10.0.0.1 1ms", "4. 192.0.2.9 5ms"))
        val text = StringBuilder()
        MultiCallbackListener(14, lines, text).handleResult(TraceResult("192.0.2.9"))
        assertEquals("1. 10.0.0.1 1ms\n2. * *\n3. 192.0.2.9 5ms\n", text.toString())

        // two answers for one hop are both kept, and the gap after them is filled in its place
        val twice = java.util.LinkedList<Any?>(listOf("1. 10.0.0.1 1ms", "1. 10.0.0.2 1ms", "3. 192.0.2.9 5ms"))
        val both = StringBuilder()
        // Runs on a daemon thread joined for at most 15 s, so a listener that never returns fails
        // the assertion instead of hanging the run.
        val trace = kotlin.concurrent.thread(isDaemon = true) { MultiCallbackListener(14, twice, both).handleResult(TraceResult("192.0.2.9")) }
        trace.join(15000)
        assertFalse(trace.isAlive)
        assertEquals("1. 10.0.0.1 1ms\n1. 10.0.0.2 1ms\n2. * *\n3. 192.0.2.9 5ms\n", both.toString())
    }

    @Test
    fun delayIsTheMeanOfThreeProbesAndJitterTheirMeanDeviation() {
        val server = StandInServer.start()
        try {
            activateWith(server)
            val config = DiagnoseConfigBean()
            config.privateNetworkList = listOf(DiagnoseNetworkItem().apply { name = "Intranet"; url = server.diagnose.probeUrl() })
            CheckPrivateNetworkItem().diagnose(app, DiagnoseParam.of(config), null, null) // warms TLS up
            // Queued answer delays for the second run's three probes, in the order they are used.
            server.diagnose.probeDelaysMs.addAll(listOf(100L, 700L, 1300L))
            val result = CheckPrivateNetworkItem().diagnose(app, DiagnoseParam.of(config), null, null)

            val site = (result.info as CheckPrivateNetworkItem.DiagnoseResultPrivateNetwork).resultList!!.single()
            // Two runs of three probes each make six requests.
            assertEquals(6, server.diagnose.probes.size)
            // answers after 100, 700 and 1300 ms (plus about the same time to connect each): mean 700 and
            // more, mean deviation 400 (a standard deviation would be 490)
            assertTrue("delay ${site.delay}", site.delay!! in 700L..1000L)
            assertTrue("jitter ${site.jitter}", site.jitter!! in 320L..470L)
        } finally {
            server.shutdown()
        }
    }
}
