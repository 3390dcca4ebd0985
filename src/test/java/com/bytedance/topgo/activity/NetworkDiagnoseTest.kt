/*
 * Runs the network diagnosis in Robolectric against the signed-in server's diagnose mock. It
 * enters through DiagnoseEntryActivity, either from a plain settings intent or from the home
 * page's failure dialog. runFrom starts the entry page, waits for its start button, builds
 * whatever activity the button starts and waits until the mock has received a report. Tests then
 * compare the activity's results with the rows the RecyclerView binds and with the JSON report the
 * mock recorded. The last test binds NetworkDiagnoseAdapter directly to one holder to check that a
 * recycled row resets its state.
 */
package com.bytedance.topgo.activity

import android.content.Intent
import android.os.Looper
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.activity.adapter.NetworkDiagnoseAdapter
import com.bytedance.topgo.activity.adapter.NetworkDiagnoseItemAdapter
import com.bytedance.topgo.base.diagnose.CheckPrivateNetworkItem
import com.bytedance.topgo.base.diagnose.DiagnoseCheckType
import com.bytedance.topgo.base.diagnose.DiagnoseItemResult
import com.bytedance.topgo.base.diagnose.DiagnoseResultType
import com.bytedance.topgo.base.vpn.ConnStatus
import com.bytedance.topgo.bean.DiagnoseNetworkItem
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.fragment.HomeFragment
import com.bytedance.topgo.network.SignedInServer
import com.bytedance.topgo.viewmodel.VpnLocationViewModel
import com.sanqihuyu.corplink.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.DiagnosePaths
import standin.VpnNodeServer
import unnamed.ValueConsumer
import unnamed.VpnConnectFailEvent
import java.time.Duration

/** The network diagnosis from its entry page, as the VPN settings page and the home page open it. */
@RunWith(RobolectricTestRunner::class)
class NetworkDiagnoseTest {
    @get:Rule
    val signedIn = SignedInServer()
    private val server get() = signedIn.server
    /**
     * Only the home-page test starts a node; tear-down shuts it down only when one was started.
     */
    private var node: VpnNodeServer? = null

    @After
    fun tearDown() {
        node?.shutdown()
    }

    /**
     * Polls for up to the given seconds. Each round advances the main looper by 50 ms of simulated
     * time, checks the condition, then sleeps 20 ms of real time so background threads can
     * progress. After the deadline the condition gets one final check. With 15 seconds there are
     * at most about 750 rounds, since each round sleeps at least 20 ms.
     */
    private fun waitFor(seconds: Int, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return true
            Thread.sleep(20)
        }
        return condition()
    }

    /** The entry page waits for the config; its start button opens the diagnosis, run to its report. */
    private fun runFrom(entryIntent: Intent, button: Int): android.app.Activity {
        // setup() runs the entry page through create, start and resume; its button stays disabled
        // until the config arrives, hence the wait.
        val entry = Robolectric.buildActivity(DiagnoseEntryActivity::class.java, entryIntent).setup().get()
        val start = entry.findViewById<Button>(button)
        assertTrue(waitFor(15) { start.isEnabled })
        start.performClick()
        // Robolectric only records the start, so the activity is built here from that same intent;
        // its class is whichever one the button chose.
        val next = shadowOf(entry).nextStartedActivity
        val activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
        // A recorded report marks the end of the run.
        assertTrue(waitFor(30) { server.diagnose.reports.isNotEmpty() })
        // A condition that is always false just spends one more second idling the looper, so the
        // activity can show the finished run.
        waitFor(1) { false }
        return activity
    }

    private fun settingsIntent() = Intent(RuntimeEnvironment.getApplication(), DiagnoseEntryActivity::class.java)

    /**
     * The position assumes rows are ordered by the ordinal of their check type. The list scrolls
     * there and waits for the holder to be bound; the cast fails if the row is of another holder
     * type.
     */
    private fun holder(activity: DiagnoseProcessActivity, type: DiagnoseCheckType): NetworkDiagnoseAdapter.DiagnoseHolder {
        val list = activity.findViewById<RecyclerView>(R.id.rv_diagnose)
        val position = activity.results.sortedBy { it.type.ordinal }.indexOfFirst { it.type == type }
        list.scrollToPosition(position)
        waitFor(15) { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position) as NetworkDiagnoseAdapter.DiagnoseHolder
    }

    /**
     * single throws when the report has no entry or several entries of that type, so it also
     * checks that the type is unique.
     */
    private fun entry(report: JSONArray, type: String): JSONObject =
        (0 until report.length()).map { report.getJSONObject(it) }.single { it.getString("type") == type }

    @Test
    fun homeFailureDialogOpensADiagnosisWhoseChecksPass() {
        // A running node lets the VPN check find an entry in the cached list.
        node = VpnNodeServer.start("Node A")
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // the node list as the home page loads (and caches) it, which the VPN check reads
        var locations: List<VpnLocationBean>? = null
        VpnLocationViewModel(app).getServerLocations(false, ValueConsumer { locations = it })
        // Waits until some location's dots include this node's id; a null dot list counts as
        // empty.
        assertTrue(waitFor(10) { locations?.any { loc -> loc.vpnDotBeans.orEmpty().any { it.id == node!!.id } } == true })
        val home = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        // A no-traffic failure makes the home page show its failure dialog, and the dialog's
        // negative button is the one that opens the diagnosis.
        home.onVpnConnFailed(VpnConnectFailEvent(ConnStatus.ConnStatusStartupButNoTraffics, 0, "no traffic"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_negative).performClick()
        // This exact intent is reused, so the run starts as it would from the home page.
        val entryIntent = shadowOf(main).nextStartedActivity
        assertEquals(DiagnoseEntryActivity::class.java.name, entryIntent.component!!.className)

        val process = runFrom(entryIntent, R.id.btn_diagnose_start) as DiagnoseProcessActivity
        val results = process.results.associateBy { it.type }
        // Each of these four checks must pass, and its row must show the static status icon, no
        // spinner and the result's own message.
        for (type in listOf(DiagnoseCheckType.NET_CHECK, DiagnoseCheckType.PROXY_CHECK, DiagnoseCheckType.VPN_CHECK, DiagnoseCheckType.PRIVATE_NETWORK_CHECK)) {
            assertEquals(type.name, DiagnoseResultType.ITEM_SUCCESS, results[type]!!.result)
            val row = holder(process, type)
            assertEquals(View.VISIBLE, row.iv_status.visibility)
            assertEquals(View.GONE, row.iv_status_loading.visibility)
            assertEquals(results[type]!!.msg, row.tv_desp.text.toString())
        }
        // Five results in all: the four above plus one that is not asserted here.
        assertEquals(5, process.results.size)
        assertEquals(app.getString(R.string.diagnose_report_sent), process.findViewById<TextView>(R.id.tv_diagnose_report).text.toString())
    }

    @Test
    fun aSiteWhereNothingListensFailsItsCheckListedInRowAndReport() {
        // A URL where nothing listens; registered as a private site, it is the one site that must
        // fail.
        val unreachable = DiagnosePaths.unreachableUrl()
        server.diagnose.privateSites["Unreachable"] = unreachable
        val process = runFrom(settingsIntent(), R.id.btn_diagnose_start) as DiagnoseProcessActivity

        val private = process.results.single { it.type == DiagnoseCheckType.PRIVATE_NETWORK_CHECK }
        assertEquals(DiagnoseResultType.ITEM_FAIL, private.result)
        // failCount counts failed private sites. The row's nested list shows only the failed ones,
        // here the single "Unreachable" entry.
        assertEquals(1, private.failCount)
        val row = holder(process, DiagnoseCheckType.PRIVATE_NETWORK_CHECK)
        assertEquals(View.VISIBLE, row.rvResult.visibility)
        val sites = row.rvResult.adapter as NetworkDiagnoseItemAdapter
        assertEquals(1, sites.itemCount)
        val site = row.rvResult.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Unreachable", site.findViewById<TextView>(R.id.tv_network_name).text.toString())

        // one entry per check (the network checks share "api"), with the fields the server reads
        val report = JSONArray(server.diagnose.reports.single())
        assertEquals(4, report.length())
        val network = entry(report, "network").getJSONObject("info")
        for (key in listOf("type", "online", "ip", "dns", "wifi")) assertTrue(key, network.has(key))
        assertTrue(network.getJSONObject("wifi").has("channel"))
        val proxy = entry(report, "proxy").getJSONObject("info").getJSONObject("proxy")
        assertFalse(proxy.getBoolean("enable"))
        assertTrue(entry(report, "vpn").getJSONObject("info").has("list"))
        val api = entry(report, "api")
        assertFalse(api.getBoolean("success"))
        // The public list holds one entry. Among the private sites exactly one failed, and it
        // carries the unreachable URL resolved to the loopback address.
        assertEquals(1, api.getJSONObject("info").getJSONArray("public_network").length())
        val privateSites = api.getJSONObject("info").getJSONArray("private_network")
        val failed = (0 until privateSites.length()).map { privateSites.getJSONObject(it) }.single { !it.getBoolean("success") }
        assertEquals(unreachable, failed.getString("url"))
        assertEquals("127.0.0.1", failed.getJSONArray("ip").getString(0))
        for (key in listOf("name", "error", "dns", "delay", "jitter")) assertTrue(key, failed.has(key))
    }

    @Test
    fun privateNetworkCheckIsSkippedWhenItNeedsTheVpnAndTheVpnIsOff() {
        // With this flag set and no VPN up, the private check is marked not diagnosed and no GET
        // probe may reach the mock.
        server.diagnose.privateNetworkNeedsVpn = true
        val process = runFrom(settingsIntent(), R.id.btn_diagnose_start) as DiagnoseProcessActivity
        val private = process.results.single { it.type == DiagnoseCheckType.PRIVATE_NETWORK_CHECK }
        assertEquals(DiagnoseResultType.ITEM_NOT_DIAGNOSE, private.result)
        assertEquals(View.VISIBLE, holder(process, DiagnoseCheckType.PRIVATE_NETWORK_CHECK).tvNotDiagnose.visibility)
        assertFalse(server.diagnose.probes.contains("GET"))
    }

    @Test
    fun advancedSelfChecksShowDnsAndAccessResults() {
        // The advanced button leads to DiagnoseAdvancedActivity, whose rows at positions 0 and 1
        // are the DNS and access self-checks.
        val advanced = runFrom(settingsIntent(), R.id.btn_diagnose_advanced) as DiagnoseAdvancedActivity
        val results = advanced.results.associateBy { it.type }
        assertEquals(DiagnoseResultType.ITEM_SUCCESS, results[DiagnoseCheckType.DNS_SELFCHECK]!!.result)
        assertEquals(DiagnoseResultType.ITEM_SUCCESS, results[DiagnoseCheckType.ACCESS_SELFCHECK]!!.result)
        val list = advanced.findViewById<RecyclerView>(R.id.rv_diagnose)
        val details = (0 until 2).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_detail).text.toString() }
        assertEquals(listOf(results[DiagnoseCheckType.DNS_SELFCHECK]!!.msg, results[DiagnoseCheckType.ACCESS_SELFCHECK]!!.msg), details)
        // The report's first entry holds both self-checks: the DNS domain is the probe URL's host,
        // and the api part must succeed.
        val info = JSONArray(server.diagnose.reports.single()).getJSONObject(0).getJSONObject("info")
        assertEquals(java.net.URL(server.diagnose.probeUrl()).host, info.getJSONObject("dns").getString("domain"))
        assertTrue(info.getJSONObject("api").getBoolean("success"))
        // Exactly three GET probes reach the mock during the advanced run.
        assertEquals(3, server.diagnose.probes.count { it == "GET" })
    }

    @Test
    fun aRecycledRowShowsOnlyItsOwnResult() {
        val app = RuntimeEnvironment.getApplication()
        // Builds a result that is already checked and uses its result name as the message, so rows
        // differ only by their result.
        fun checked(type: DiagnoseCheckType, result: DiagnoseResultType) =
            DiagnoseItemResult(type).apply { this.result = result; isChecked = true; msg = result.name }
        val failed = checked(DiagnoseCheckType.PRIVATE_NETWORK_CHECK, DiagnoseResultType.ITEM_FAIL).apply {
            info = CheckPrivateNetworkItem.DiagnoseResultPrivateNetwork().apply { failList = listOf(DiagnoseNetworkItem().apply { name = "Intranet" }) }
        }
        val rows = listOf(failed, checked(DiagnoseCheckType.VPN_CHECK, DiagnoseResultType.ITEM_NOT_DIAGNOSE),
            checked(DiagnoseCheckType.NET_CHECK, DiagnoseResultType.ITEM_SUCCESS), DiagnoseItemResult(DiagnoseCheckType.PROXY_CHECK))
        val adapter = NetworkDiagnoseAdapter(app, rows)
        // One holder is bound to several positions in turn, as a recycling list would do; the
        // FrameLayout only serves as the parent for inflation.
        val row = adapter.onCreateViewHolder(FrameLayout(app), 0)
        // Binding the failed row and then another row must bring the label back to this colour and
        // hide the fail list.
        val plain = Color.parseColor("#FF1D2129")

        // one holder, as a list recycles it: the failed row's red label and fail list stay with it
        adapter.onBindViewHolder(row, 0)
        adapter.onBindViewHolder(row, 1)
        assertEquals(View.GONE, row.rvResult.visibility)
        assertEquals(plain, row.tv_label.currentTextColor)
        adapter.onBindViewHolder(row, 0)
        adapter.onBindViewHolder(row, 2)
        assertEquals(plain, row.tv_label.currentTextColor)
        // an interrupted run's unchecked row names its own check
        adapter.setInterrupted(true)
        // The unchecked proxy row is bound after the interruption is set; its label must name the
        // proxy check, not keep the text of the row bound before.
        adapter.onBindViewHolder(row, 3)
        assertEquals(DiagnoseCheckType.PROXY_CHECK.getTypeName(app), row.tv_label.text.toString())
    }
}
