package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.bean.VpnReportBean
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.utils.http.HttpsClientUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.AppScope
import unnamed.Logger
import java.net.HttpURLConnection

/**
 * Tells the node a tunnel is up (type 100, the keep-alive report) or down (type 101):
 * POST https://apiIp:apiPort/vpn/report. The node's answer to a keep-alive report reaches the
 * callback: null when accepted, else the error it answered (1000 = kicked out).
 */
class VpnReportOperator {
    fun reportConnectVpn(bean: VpnReportBean, callback: (ActionError?) -> Unit) {
        AppScope.launch(Dispatchers.IO) { callback(report(bean)) }
    }

    fun reportDisconnectVpn(bean: VpnReportBean?) {
        if (bean == null) return
        AppScope.launch(Dispatchers.IO) { report(bean) }
    }

    private fun report(bean: VpnReportBean): ActionError? {
        val client = HttpsClientUtil.getVpnHttpClient(10, 10, 10)
        val body = JSONObject()
            .put("type", bean.reportType)
            .put("name", bean.serverName)
            .put("ip", bean.ip)
            .put("public_key", bean.publicKey)
            .put("mode", bean.mode)
        return try {
            val url = VpnLocationBean.getApiUrl(bean.apiIp, bean.apiPort) + "/vpn/report"
            HttpsClientUtil.requestPostJsonSync(client, url, body, HashMap(), false).use { response ->
                val json = JSONObject(response.body?.string() ?: "{}")
                val code = if (response.code == HttpURLConnection.HTTP_OK) json.optInt("code", -1) else response.code
                if (code == 0) null else ActionError(code, json.optString("message"), json.optString("action"))
            }
        } catch (e: Exception) {
            // An unreachable node is no verdict on the session: the next report tries again.
            Logger.error(TAG, " (wg0) [-] report failed", e)
            null
        } finally {
            HttpsClientUtil.close(client)
        }
    }

    companion object {
        private const val TAG = "VpnReportOperator"
    }
}
