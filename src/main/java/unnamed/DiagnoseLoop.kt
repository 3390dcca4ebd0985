/*
 * Probes a URL three times at once in the caller's coroutine scope and records how long each
 * attempt takes. Each coroutine appends its elapsed milliseconds to delayList and marks the shared
 * result as failed if its attempt did not succeed. The function returns without waiting for the
 * probes. The caller must join the scope before reading delayList, which then holds three entries,
 * or the fields of result.
 */
package unnamed

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.DiagnoseNetworkItem
import com.bytedance.topgo.utils.http.HttpsClientUtil
import com.sanqihuyu.corplink.R
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CoroutineScope.diagnoseLoop(
    url: String,
    result: DiagnoseNetworkItem,
    delayList: ArrayList<Long>,
    owner: PrivateNetworkCheckItem
) {
    // The range 1 until 4 yields three launches, and i is not used inside them.
    for (i in 1 until 4) {
        launch {
            val beginTime = System.currentTimeMillis()
            val httpClient = owner.httpClient
            // Without an HTTP client the attempt fails with an empty error, but its time is still
            // recorded.
            val res: Pair<Boolean, String> = if (httpClient == null) {
                Pair(false, "")
            } else {
                try {
                    HttpsClientUtil.requestGetSyncWithException(httpClient, url, null, null, true)?.run {
                        // use closes the response on every path. Because the status check
                        // short-circuits, the body is read only for statuses other than 200 or
                        // 403.
                        use {
                            // Any other status still counts as reachable when the body is not empty.
                            if ((200 == this.code || 403 == this.code) ||
                                !this.body!!.string().isNullOrEmpty()
                            ) {
                                Pair(true, "")
                            } else {
                                Logger.log(
                                    "CheckPrivateNetworkItem",
                                    "[-] http respnse code is not 200 or 403, code=" + this.code + ", url=" + url,
                                    null
                                )
                                result.failReason =
                                    TopGoApplication.instance.getString(R.string.diagnose_reason_network_fail)
                                Pair(
                                    false,
                                    "http response code = " + this.code
                                )
                            }
                        }
                    } ?: run {
                        Logger.log("CheckPrivateNetworkItem", "[-] http respnse is null", null)
                        result.failReason =
                            TopGoApplication.instance.getString(R.string.diagnose_reason_network_fail)
                        Pair(false, "http response is null")
                    }
                } catch (e: Exception) {
                    Logger.log("CheckPrivateNetworkItem", "[-] request error, url=$url", e)
                    if (e is SocketTimeoutException) {
                        result.failReason =
                            TopGoApplication.instance.getString(R.string.diagnose_reason_network_timeout)
                    } else {
                        result.failReason =
                            TopGoApplication.instance.getString(R.string.diagnose_reason_network_fail)
                    }
                    // On an exception the error text is the localized reason just chosen: the
                    // timeout message for SocketTimeoutException and the generic failure message
                    // for anything else.
                    Pair(false, result.failReason ?: "")
                }
            }
            val endTime = System.currentTimeMillis()
            // The list is locked because the coroutines can finish in parallel on a multi-threaded
            // dispatcher.
            synchronized(delayList) { delayList.add(endTime - beginTime) }
            // success is only ever cleared here and never set to true, so one failed attempt out
            // of three fails the whole item. When several attempts fail, the last one to finish
            // leaves its error.
            if (!res.first) {
                result.success = false
                result.apiDiagnoseOk = false
                result.error = res.second
            }
        }
    }
}
