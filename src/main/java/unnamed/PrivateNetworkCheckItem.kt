/*
 * Runs the private-network step of a diagnosis. diagnose skips the check when the config requires
 * a VPN that is not connected. Otherwise it builds the HTTP client if needed and blocks while
 * CheckLoop fills the result and fail lists and the shared fail counter, then turns the count into
 * a pass or fail result. diagnoseItem probes a single target: it times a DNS lookup, runs
 * diagnoseLoop on the first address-shaped answer to collect delays, derives average delay and
 * jitter, and adds telnet and traceroute output.
 */
package unnamed

import android.content.Context
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.diagnose.CheckPrivateNetworkItem.DiagnoseResultPrivateNetwork
import com.bytedance.topgo.base.diagnose.DiagnoseCheckType
import com.bytedance.topgo.base.diagnose.DiagnoseItemResult
import com.bytedance.topgo.base.diagnose.DiagnoseResultType
import com.bytedance.topgo.base.vpn.ConnStatus
import com.bytedance.topgo.base.vpn.VpnManager
import com.bytedance.topgo.bean.DiagnoseConfigBean
import com.bytedance.topgo.bean.DiagnoseNetworkItem
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.utils.http.HttpsClientUtil
import com.sanqihuyu.corplink.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import wireguard.Wireguard

open class PrivateNetworkCheckItem :DiagnoseChecker {

    /**
     * Created in diagnose only when null, and passed to HttpsClientUtil.close at the end of each
     * diagnose call; the field itself is not reset afterwards.
     */
    @JvmField
    var httpClient:OkHttpClient? = null

    override fun checkType(): DiagnoseCheckType {
        return DiagnoseCheckType.PRIVATE_NETWORK_CHECK;
    }

    /**
     * Returns a new item that copies name and url from the input and holds the probe results; the
     * input is not modified.
     */
    suspend fun diagnoseItem(item: DiagnoseNetworkItem):DiagnoseNetworkItem {
        val result = DiagnoseNetworkItem()
        result.name = item.name
        result.url = item.url

        // The wall-clock lookup time is stored as dnsDelay and also chooses the failure message
        // when DNS fails.
        val dnsStartTime = System.currentTimeMillis()
        val dnsResult = wireguard.Wireguard.dnsNslookup(item.host)
        val delay = System.currentTimeMillis() - dnsStartTime

        result.dnsIps = dnsResult
        result.dnsDelay = delay.toString() + "ms"

        var dnsDone = false
        result.success = true
        var delays  = ArrayList<Long>()
        var checkUrl:String? = null

        // A null or blank lookup answer skips probing and goes straight to the DNS failure path.
        if (dnsResult != null && dnsResult.trim { it <= ' ' } != "") {
            val ips = dnsResult.split(";".toRegex())
                .toTypedArray()
            for (ip in ips) {
                if (RegexPatterns.IPV4_PATTERN.matcher(ip).matches() || RegexPatterns.isIpv6(ip) || RegexPatterns.IPV6_PATTERN.matcher(
                        ip
                    ).matches()
                ) {
                    checkUrl = item.url
                    // A null url returns early with success still true and none of the DNS failure
                    // fields set.
                    if(checkUrl == null){
                        return result
                    }

                    delays = ArrayList()
                    // Probing runs on the IO dispatcher, and this coroutine waits for diagnoseLoop
                    // to finish before continuing.
                    withContext(Dispatchers.IO) {
                        diagnoseLoop(checkUrl, result, delays, this@PrivateNetworkCheckItem)
                    }

                    dnsDone = true
                    break
                }
            }
        }

        //dns解析失败
        if (!dnsDone) {
            // The failure message depends on the lookup time: 2500 ms gives the timeout message,
            // while 2000 ms or less gives the plain failure message.
            result.dnsDiagnoseOk = false
            result.success = false
            val app = TopGoApplication.instance
            val errorMsgId =
                if (delay > 2000) R.string.diagnose_selfcheck_dns_timeout else R.string.diagnose_selfcheck_dns_fail
            result.failReason = app.getString(errorMsgId)
            return result
        }

        // The average is truncated to whole milliseconds before it is stored and used for jitter.
        val delayAvg = CollectionsUtil.average(delays).toLong()
        result.delay = delayAvg

        // Jitter is the average absolute distance of each delay from delayAvg; delays 10, 20 and
        // 30 with an average of 20 give distances 10, 0 and 10.
        val jitterList = ArrayList<Long>()
        for (d in delays) {
            val sub = d - delayAvg
            val deviation = Math.abs(sub)
            jitterList.add(deviation)
        }
        val jitter = CollectionsUtil.average(jitterList)
        result.jitter = jitter.toLong()
        Logger.debug("CheckPrivateNetworkItem")

        result.telnet = NetworkCheckUtil.telnet(checkUrl)
        // A traceroute exception is printed and swallowed, leaving traceroute unset; a null host
        // also leaves it unset.
        try {
            val host = item.host
            result.traceroute = host?.let { DnsResolver.traceroute(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    override fun diagnose(ctx: Context, appInfoBean: DiagnoseParam?, vpnInfoBean: VpnInfoBean?, vpnManager: VpnManager?): DiagnoseItemResult {
        val result = DiagnoseItemResult()
        result.type = DiagnoseCheckType.PRIVATE_NETWORK_CHECK

        // If the config is missing or has another type, the VPN gate is skipped and the check
        // runs.
        val diagnoseConfig = AppComponents.getInstance().getObject("diagnose_config", null)
        if (diagnoseConfig is DiagnoseConfigBean) {
            try {
                //连接VPN才能检测,检测断开跳过
                val vpnStatus = vpnManager?.vpnStatus
                // A null manager, status or entity counts as not connected.
                val connected = vpnStatus?.entity?.status == ConnStatus.ConnStatusSuccess
                if(diagnoseConfig.privateNetworkEnableWithVpn && !connected){
                    result.result = DiagnoseResultType.ITEM_NOT_DIAGNOSE
                    result.msg = ctx.getString(R.string.diagnose_private_network_after_vpn)
                    return result;
                }
            } catch (e: Exception) {
                // A failure while reading VPN status is only logged, and the check continues as if
                // the gate passed.
                Logger.error("CheckPrivateNetworkItem", "get vpn statue err", e)
            }
        }

        val resultDetail = DiagnoseResultPrivateNetwork ()
        val failList = ArrayList<DiagnoseNetworkItem>()
        val networkResultList = ArrayList<DiagnoseNetworkItem>()
        // IntRef lets CheckLoop raise the count in place so that the total can be read here
        // afterwards.
        val failCount = Ref.IntRef()
        val startTime = System.currentTimeMillis()
        if(httpClient == null){
            httpClient = HttpsClientUtil.getHttpsClient(false, 5);
        }

        // runBlocking blocks the calling thread until CheckLoop and all of its work have returned.
        runBlocking {
            CheckLoop(startTime,appInfoBean,failList,failCount,networkResultList)
        }

        resultDetail.setResultList(networkResultList)
        resultDetail.setFailList(failList)
        result.info = resultDetail

        //巡检结果
        if (failCount.element > 0) {
            result.result = DiagnoseResultType.ITEM_FAIL
            result.msg = ctx.getString(R.string.diagnose_private_network_fail)
        } else {
            result.result = DiagnoseResultType.ITEM_SUCCESS
            result.msg = ctx.getString(R.string.diagnose_network_ok)
        }
        result.failCount = failCount.element
        HttpsClientUtil.close(httpClient)
        return result
    }
}
