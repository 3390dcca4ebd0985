package unnamed

import com.bytedance.topgo.bean.VpnReportBean

// The key under which a report for a session is remembered: type, node, local address and key.
object ReportKeyUtil {
    @JvmStatic
    fun buildKey(bean: VpnReportBean, type: Int): String =
        "${type}_${bean.serverName}_${bean.apiIp}_${bean.apiPort}_${bean.ip}_${bean.publicKey}"
}
