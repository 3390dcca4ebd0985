/*
 * Runs the public-network check of a diagnosis. diagnose walks the configured targets in order and
 * waits on checkPublicNetwork for each one. That method resolves the host by DNS and, only when an
 * IP address comes back, times three HEAD requests and derives delay, jitter, a speed figure,
 * telnet and traceroute results. A target counts as failed only when DNS gives no IP, and the
 * number of such targets decides whether the whole check passes.
 */
package unnamed

import android.content.Context
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.diagnose.CheckPublicNetworkItem
import com.bytedance.topgo.base.diagnose.DiagnoseCheckType
import com.bytedance.topgo.base.diagnose.DiagnoseItemResult
import com.bytedance.topgo.base.diagnose.DiagnoseResultType
import com.bytedance.topgo.base.vpn.VpnManager
import com.bytedance.topgo.bean.DiagnoseNetworkItem
import com.bytedance.topgo.bean.VpnInfoBean
import com.sanqihuyu.corplink.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import java.net.MalformedURLException
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import wireguard.Wireguard

open class PublicNetworkDiagnoser : DiagnoseChecker {

    /**
     * Replaced with a freshly built client on every request attempt, so it holds the last one
     * built.
     */
    @JvmField
    var client: OkHttpClient? = null

    suspend fun checkPublicNetwork(item: DiagnoseNetworkItem): DiagnoseNetworkItem {
        val resultItem = DiagnoseNetworkItem()
        resultItem.name = item.name
        resultItem.url = item.url
        var start = System.currentTimeMillis()
        val dnsResult = Wireguard.dnsNslookup(item.host)
        var duration = System.currentTimeMillis() - start
        resultItem.dnsIps = dnsResult
        resultItem.dnsDelay = "${duration}ms"
        // Starts as success and only the no-IP branch below clears it, so HTTP errors or timeouts
        // never mark a target failed.
        resultItem.success = true
        // 检测下检测dns成功但是未拿到IP的情况
        var hasIp = false
        // The DNS answer is a semicolon-separated string; the target has an IP if any entry passes
        // one of the three RegexPatterns checks.
        if (dnsResult != null && dnsResult.trim { it <= ' ' }.isNotEmpty()) {
            val dnsIps = Regex(";").split(dnsResult, 0).toTypedArray()
            hasIp = dnsIps.any { ip ->
                RegexPatterns.IP_PATTERN.matcher(ip).matches() || RegexPatterns.isIpAddress(ip) ||
                    RegexPatterns.ALT_IP_PATTERN.matcher(ip).matches()
            }
        }
        if (hasIp) {
            // Without a URL the item returns early, still marked successful and carrying only the
            // DNS fields.
            val url = item.url ?: return resultItem
            val latencyList = ArrayList<Long>()

            // The three attempts run one after another on the IO dispatcher, each with 5 s connect
            // and read timeouts. An exception in one attempt, including a non-numeric
            // Content-Length, is printed and that attempt adds no latency.
            withContext(Dispatchers.IO) {
                for (i in 0 until 3) {
                    client = OkHttpClient().newBuilder()
                        .connectTimeout(5000, TimeUnit.MILLISECONDS)
                        .readTimeout(5000, TimeUnit.MILLISECONDS)
                        .build()
                    var res: Response? = null
                    try {
                        val request = Request.Builder().url(url).head().build()
                        start = System.currentTimeMillis()
                        res = client?.newCall(request)?.execute()
                        duration = System.currentTimeMillis() - start
                        if (res?.code == 0) {
                            resultItem.httpCode = res.code
                        } else {
                            resultItem.httpCode = res?.code
                        }
                        val contentLength = res?.headers?.get("Content-Length")?.toLong() ?: 0L
                        // Speed is the reported Content-Length over the elapsed time, e.g. 50000
                        // bytes in 250 ms gives 200000 bytes per second; a zero duration yields 0.
                        val speed = if (duration <= 0) 0L else contentLength * 1000 / duration
                        resultItem.downloadSpeed = speed
                        resultItem.delay = duration
                        // Only positive durations feed the averages, so a response measured at 0
                        // ms is left out.
                        if (duration > 0) {
                            latencyList.add(duration)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        res?.close()
                    }
                }
            }

            // Averaging an empty list gives NaN, which converts to 0, so delay and jitter are 0
            // when every attempt failed. Example: latencies 100, 120, 140 give delay 120 and
            // deviations 20, 0, 20, so jitter 40/3 truncates to 13.
            val delay = latencyList.average().toLong()
            resultItem.delay = delay
            // 计算抖动
            val jitterList = ArrayList<Long>()
            latencyList.forEach {
                jitterList.add(abs(it - delay))
            }
            resultItem.jitter = jitterList.average().toLong()
            Logger.print("CheckPublicNetworkItem")
            resultItem.telnet = NetworkCheckUtil.telnet(url)
            try {
                val host = item.host
                resultItem.traceroute = if (host != null) DnsResolver.traceroute(host) else null
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
        } else {
            resultItem.dnsDiagnoseOk = false
            resultItem.success = false
            // Here duration still holds the DNS lookup time: over 2000 ms reports a DNS timeout,
            // otherwise a plain DNS failure.
            resultItem.failReason = TopGoApplication.instance.getString(if (duration > 2000) {
                R.string.diagnose_selfcheck_dns_timeout
            } else {
                R.string.diagnose_selfcheck_dns_fail
            })
        }
        return resultItem
    }

    /**
     * 公网诊断
     */
    override fun checkType(): DiagnoseCheckType {
        return DiagnoseCheckType.PUBLIC_NETWORK_CHECK
    }

    override fun diagnose(
        ctx: Context,
        param: DiagnoseParam?,
        currentVpnInfo: VpnInfoBean?,
        vpnManager: VpnManager?
    ): DiagnoseItemResult {
        val result = DiagnoseItemResult()
        result.type = DiagnoseCheckType.PUBLIC_NETWORK_CHECK
        val resultPublic = CheckPublicNetworkItem.DiagnoseResultPublicNetwork()
        val networkFailList = ArrayList<DiagnoseNetworkItem>()
        val list = ArrayList<DiagnoseNetworkItem>()
        val networkFailCount = Ref.IntRef()
        val start = System.currentTimeMillis()
        // Blocks the calling thread until the targets have been checked one after another.
        runBlocking {
            for (item in param?.publicNetworkList ?: emptyList()) {
                try {
                    // If this throws, the target is neither listed nor counted as failed.
                    val checkResult = checkPublicNetwork(item)
                    list.add(checkResult)
                    if (!checkResult.success) {
                        networkFailCount.element++
                        networkFailList.add(checkResult)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The time budget is checked only after a target finishes, so the loop can run
                // past the limit by one target's check.
                if (System.currentTimeMillis() - start >= DiagnoseExecutor.timeoutLimit) {
                    break
                }
            }
        }
        resultPublic.resultList = list
        resultPublic.failList = networkFailList
        result.info = resultPublic
        // A single failed target turns the whole item into ITEM_FAIL, with the count shown in the
        // message.
        if (networkFailCount.element > 0) {
            result.result = DiagnoseResultType.ITEM_FAIL
            result.msg = ctx.getString(R.string.diagnose_network_fail, networkFailCount.element)
        } else {
            result.result = DiagnoseResultType.ITEM_SUCCESS
            result.msg = ctx.getString(R.string.diagnose_network_ok)
        }
        result.failCount = networkFailCount.element
        return result
    }
}
