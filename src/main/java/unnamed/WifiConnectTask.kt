/*
 * Decides how to join the requested network once the disconnect step is done. If a saved
 * configuration for the SSID exists and cannot be removed, it is enabled directly, with a
 * 20-second timeout and a supplicant-state receiver set up. Otherwise a fresh ConnectionState is
 * built, stored on the helper and started, or a retry coroutine runs when WiFi is off. Failures go
 * to the helper's connect listener with an error code.
 */
package unnamed

import android.content.IntentFilter
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Reuses an existing configuration of the network that cannot be removed,
 * otherwise connects with a newly created configuration.
 */
class WifiConnectTask(
    private val isDisconnectSuccess: Ref.BooleanRef,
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
    fun run() {
        var networkId: Int
        // A failed disconnect skips everything and ends with ERR_ENABLE_WIFI.
        if (isDisconnectSuccess.element) {
            val wifiManager = helper.wifiManager
            val configuredNetworks = wifiManager.configuredNetworks
            networkId = -1
            if (configuredNetworks != null) {
                // Both SSIDs are compared in quoted form so quoted and bare names match; if
                // several configurations match, the last one's id wins.
                for (configuration in configuredNetworks) {
                    val wifiSsid = configuration.SSID
                    if (wifiSsid != null) {
                        val existingSsid = DelayUtils.convertToQuotedString(wifiSsid)
                        val currentSsid = DelayUtils.convertToQuotedString(ssid)
                        if (existingSsid == currentSsid) {
                            networkId = configuration.networkId
                        }
                    }
                }
            }
            Logger.log("WifiUtils", "already exist networkID = $networkId")
            // Removal is tried only when a match exists; a successful removal falls through to
            // building a new configuration, just as no match does.
            if (networkId != -1 && !wifiManager.removeNetwork(networkId)) {
                Logger.log("WifiUtils", "removeNetwork = false")
                val isConnecting = wifiManager.enableNetwork(networkId, true)
                Logger.end("WifiUtils")
                if (isConnecting) {
                    val mainHandler = helper.mainHandler
                    // Schedules a timeout check 20000 ms later on the main handler, while the
                    // receiver below watches supplicant state changes for this SSID.
                    mainHandler.postDelayed(
                        WifiTimeoutRunnable(helper, ssid, 0),
                        20000L
                    )
                    val connectionReceiver = helper.secondaryConnectionReceiver?.also {
                        it.wifiSsid = ssid
                        it.connectivityManager = helper.connectivityManager
                    }
                    val wifiFilter = IntentFilter("android.net.wifi.supplicant.STATE_CHANGE")
                    val activity = helper.activity
                    if (connectionReceiver != null) {
                        // The receiver is registered only when the helper has one; a registration
                        // exception is ignored and the posted timeout still runs.
                        try {
                            activity.registerReceiver(connectionReceiver, wifiFilter)
                        } catch (ignored: Exception) {
                        }
                    }
                } else {
                    // The saved configuration could neither be removed nor enabled.
                    helper.connectListener?.onConnectFailed(WifiPeapConnErr.ERR_OLD_CONFIG_EXIST)
                }
            } else {
                ConnectionState(
                    isTls,
                    helper,
                    ssid,
                    identity,
                    password,
                    caCert,
                    pfxCert,
                    certDomainName,
                    isHiddenSsid,
                    trustedServerNames,
                    trustedRootCaNames
                )
                    .also { helper.connectionState = it }
                    .also {
                        // With WiFi on, the new state starts at once via accept(true); otherwise a
                        // retry coroutine is launched in the helper's lifecycle scope.
                        if (wifiManager.isWifiEnabled) {
                            it.accept(true)
                        } else {
                            helper.lifecycleScope.launch { WifiRetryCoroutine(helper).run() }
                        }
                    }
            }
        } else {
            helper.connectListener?.onConnectFailed(WifiPeapConnErr.ERR_ENABLE_WIFI)
        }
    }
}
