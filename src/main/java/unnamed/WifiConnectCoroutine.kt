/*
 * Drops any current WiFi connection on the IO dispatcher, then passes the outcome and all
 * connection settings to WifiConnectTask on the main dispatcher. The disconnect result travels in
 * a shared BooleanRef, which the task reads to decide whether to go on or report a failure.
 */
package unnamed

import android.text.TextUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Disconnects from the current WiFi network if there is one, then starts
 * the connection flow on the main thread.
 */
class WifiConnectCoroutine(
    private val helper: WifiConnectHelper,
    private val ssid: String,
    private val identity: String,
    private val password: String,
    private val caCert: String,
    private val pfxCert: String,
    private val isTls: Boolean,
    private val trustedServerNames: List<String?>?,
    private val certDomainName: String?,
    private val isHiddenSsid: Boolean,
    private val trustedRootCaNames: List<String?>?
) {
    suspend fun run() {
        val flag = Ref.BooleanRef()
        // Starts true so that, with no current network, the task proceeds as if a disconnect had
        // succeeded.
        flag.element = true
        if (!TextUtils.isEmpty(helper.currentSsid)) {
            flag.element = withContext(Dispatchers.IO) {
                WifiDisconnectCoroutine(helper).run()
            }
            Logger.log("WifiUtils", " disconnect result = " + flag.element)
        }
        // Runs only after the disconnect has finished, since withContext suspends until its block
        // returns.
        withContext(Dispatchers.Main) {
            WifiConnectTask(
                flag,
                helper,
                ssid,
                identity,
                password,
                caCert,
                pfxCert,
                isTls,
                trustedServerNames,
                certDomainName,
                isHiddenSsid,
                trustedRootCaNames
            ).run()
        }
    }
}
