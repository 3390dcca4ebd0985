package unnamed

import android.content.Context
import com.bytedance.topgo.base.diagnose.DiagnoseItemResult
import com.bytedance.topgo.base.diagnose.SelfCheckAccessItem
import com.bytedance.topgo.base.vpn.VpnCommunicate
import com.bytedance.topgo.base.vpn.VpnLocationPingManager
import com.bytedance.topgo.bean.VpnLocationBean
import kotlin.concurrent.thread
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Runs a diagnosis on a worker thread: each check in order, each result handed to onResult as it
 * ends, then the run's report (see report) to onFinish. interrupt() stops the run before its next
 * check; a stopped run reports nothing.
 */
class DiagnoseExecutor(
    private val ctx: Context,
    private val checkers: List<DiagnoseChecker>,
    private val param: DiagnoseParam,
    private val vpn: VpnCommunicate?
) {
    @Volatile
    var isInterrupted = false
        private set

    /** advance: the self-checks, whose results go into one "advance" entry of the report. */
    fun start(advance: Boolean, onResult: ValueConsumer<DiagnoseItemResult>, onFinish: ValueConsumer<JSONArray>) {
        thread(name = "diagnose") {
            val results = ArrayList<DiagnoseItemResult>()
            for (checker in checkers) {
                if (isInterrupted) return@thread
                val vpnManager = vpn?.vpnManager
                val result = checker.diagnose(ctx, param, vpnManager?.vpnStatus, vpnManager)
                result.isChecked = true
                results.add(result)
                onResult.accept(result)
            }
            if (!isInterrupted) onFinish.accept(report(ctx, results, advance))
        }
    }

    fun interrupt() {
        isInterrupted = true
    }

    companion object {
        private const val TAG = "DiagnoseExecutor"

        /** The time budget of the public network check: it starts no further site after it. */
        const val timeoutLimit = 30_000L

        /**
         * The report of a run: every result's collectionInfo in one array (the public and private
         * network checks share their "api" entry). With advance, an "advance" entry comes first,
         * which the self-checks fill.
         */
        @JvmStatic
        fun report(ctx: Context, results: List<DiagnoseItemResult>, advance: Boolean): JSONArray {
            val report = JSONArray()
            try {
                if (advance) {
                    report.put(JSONObject().put("type", "advance").put("success", false).put("info", JSONObject()))
                }
                for (result in results) {
                    result.info?.collectionInfo(ctx, result, report)
                }
            } catch (e: JSONException) {
                Logger.error(TAG, "failed to write the report", e)
            }
            return report
        }
    }
}

/**
 * Pings the first node of each location (VpnLocationPingManager), blocking until all have ended.
 * The manager runs one ping at a time, so a run the app started (up to 10 s) ends first.
 */
fun pingLocations(locations: List<VpnLocationBean>) {
    runBlocking {
        val end = System.currentTimeMillis() + 10_000
        while (VpnLocationPingManager.isRunning() && System.currentTimeMillis() < end) delay(100)
        VpnLocationPingManager.excuteSuspend(locations)
    }
}

/** The access self-check of item (checkAccess), blocking until it has ended. */
fun runAccessCheck(item: SelfCheckAccessItem, result: SelfCheckAccessItem.DiagnoseResultSelfAccess) {
    runBlocking { item.checkAccess(result) }
}
