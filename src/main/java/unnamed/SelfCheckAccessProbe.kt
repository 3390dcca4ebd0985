/*
 * Measures how reachable a diagnostic URL is. Up to three timed GET requests, stopping at the
 * first failure, give the average delay and jitter; telnet and traceroute results are then added
 * to the same result object. A missing URL only logs and returns, leaving the result untouched.
 */
package unnamed

import com.bytedance.topgo.base.diagnose.SelfCheckAccessItem
import com.bytedance.topgo.base.diagnose.SelfCheckAccessItem.DiagnoseResultSelfAccess
import com.bytedance.topgo.utils.http.HttpsClientUtil

import java.net.MalformedURLException
import java.net.URL

import kotlin.math.abs

internal fun SelfCheckAccessItem.probeAccess(
    result: DiagnoseResultSelfAccess,
) {
    val address = result.url ?: run {
        Logger.debug("SelfCheckAccessItem")
        return
    }

    val delays = ArrayList<Long>()
    // Runs attempts 1, 2 and 3. A failure marks the result unsuccessful with its reason and ends
    // the loop.
    for (attempt in 1 until 4) {
        val begin = System.currentTimeMillis()
        val client = HttpClients.mTemplateTimout5Client
        // A non-200 answer still counts as reachable when it carries a body
        val response = try {
            val httpResponse = HttpsClientUtil.requestGetSyncWithException(client, address, null, null, true)
            httpResponse.use {
                if (httpResponse == null) {
                    Logger.error("SelfCheckAccessItem", "[-] http respnse is null", null)
                    Pair(false, "http response is null")
                } else if (200 != httpResponse.code && httpResponse.body!!.string().isNullOrEmpty()) {
                    Pair(false, "http response code = " + httpResponse.code)
                } else {
                    Pair(true, "")
                }
            }
        } catch (e: Exception) {
            Pair(false, "http request exception = $e ")
        }
        // The time is recorded even for a failed attempt, so it enters the averages.
        val elapsed = System.currentTimeMillis() - begin
        delays.add(elapsed)
        if (!response.first) {
            result.isSuccess = false
            result.error = response.second
            break
        }
    }

    // Jitter is the mean absolute deviation from the average delay. For example, delays of 100,
    // 120 and 140 ms give a delay of 120 and a jitter of 13.
    val avg = delays.average().toLong()
    result.delay = avg
    val jitters = ArrayList<Long>()
    delays.forEach { value ->
        jitters.add(abs(value - avg))
    }
    result.jitter = jitters.average().toLong()

    Logger.debug("SelfCheckAccessItem")
    result.telnet = NetworkCheckUtil.telnet(address)
    // A malformed URL skips only the traceroute, since the telnet result is already stored.
    try {
        val url = URL(address)
        result.traceroute = DnsResolver.traceroute(url.host)
    } catch (e: MalformedURLException) {
        e.printStackTrace()
    }
    Logger.debug("SelfCheckAccessItem")
}
