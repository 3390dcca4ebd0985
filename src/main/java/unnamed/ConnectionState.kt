/*
 * Turns one network's settings into a system Wi-Fi network and starts the connect. accept checks
 * the Wi-Fi switch, adds the network that buildConfig makes and enables it. It then points the
 * helper's connection receiver at the SSID, registers both receivers on the helper's activity and
 * posts a timeout check. Every failure ends the attempt by clearing isConnecting and reporting an
 * error to the helper's listener.
 */
package unnamed

import android.content.IntentFilter
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiEnterpriseConfig
import android.net.wifi.WifiManager
import android.util.Base64
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr
import java.io.ByteArrayInputStream
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/**
 * One connect attempt of WifiConnectHelper. Built with the network's settings, accept(true) adds
 * the enterprise network (PEAP with password, or TLS with the PKCS#12 client certificate
 * pfxCert), enables it and waits for the supplicant; accept(false) means Wi-Fi could not be
 * switched on.
 */
class ConnectionState(
    private val isTls: Boolean = false,
    private val helper: WifiConnectHelper? = null,
    private val ssid: String = "",
    private val identity: String = "",
    private val password: String = "",
    private val caCert: String = "",
    private val pfxCert: String = "",
    private val certDomainName: String? = null,
    private val isHiddenSsid: Boolean = false,
    private val trustedServerNames: List<String?>? = null,
    private val trustedRootCaNames: List<String?>? = null
) {
    /**
     * isConnecting starts true and is cleared on each failure path of accept; this class never
     * sets isConnected.
     */
    var isConnecting = true
    var isConnected = false

    fun accept(wifiEnabled: Boolean) {
        // Without a helper, accept returns at once: no listener call, and both flags are
        // unchanged.
        val helper = helper ?: return
        if (!wifiEnabled) {
            isConnecting = false
            helper.connectListener?.onConnectFailed(WifiPeapConnErr.ERR_ENABLE_WIFI)
            return
        }
        // A failure while building the configuration, such as bad base64, a wrong PKCS#12 password
        // or an unreadable CA, is logged and becomes -1. That is the same value addNetwork gives
        // for a rejected network, so both end in ERR_CONNECT_FAILED.
        val netId = try {
            helper.wifiManager.addNetwork(buildConfig())
        } catch (e: Exception) {
            Logger.error("WifiUtils", "build wifi config error", e)
            -1
        }
        Logger.log("WifiUtils", "addNetwork netId = $netId")
        if (netId == -1 || !helper.wifiManager.enableNetwork(netId, true)) {
            isConnecting = false
            helper.connectListener?.onConnectFailed(WifiPeapConnErr.ERR_CONNECT_FAILED)
            return
        }
        // The receiver gets its SSID and connectivity manager before it is registered, so the
        // first supplicant broadcast already has them.
        helper.connectionReceiver.wifiSsid = ssid
        helper.connectionReceiver.connectivityManager = helper.connectivityManager
        helper.activity.registerReceiver(
            helper.connectionReceiver, IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        )
        helper.activity.registerReceiver(
            helper.wifiStateReceiver, IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION)
        )
        // The timeout check runs 20 seconds after the receivers are registered, for this helper
        // and SSID.
        helper.mainHandler.postDelayed(WifiTimeoutRunnable(helper, ssid, 1), 20000L)
    }

    private fun buildConfig(): WifiConfiguration {
        val enterprise = WifiEnterpriseConfig()
        enterprise.identity = identity
        if (isTls) {
            enterprise.eapMethod = WifiEnterpriseConfig.Eap.TLS
            val keyStore = KeyStore.getInstance("PKCS12")
            // The PKCS#12 store is opened with the same password that unlocks its key. Only the
            // first alias is used, so a store with several entries yields its first key and
            // certificate.
            keyStore.load(ByteArrayInputStream(Base64.decode(pfxCert, Base64.DEFAULT)), password.toCharArray())
            val alias = keyStore.aliases().nextElement()
            enterprise.setClientKeyEntry(
                keyStore.getKey(alias, password.toCharArray()) as PrivateKey,
                keyStore.getCertificate(alias) as X509Certificate
            )
        } else {
            enterprise.eapMethod = WifiEnterpriseConfig.Eap.PEAP
            enterprise.phase2Method = WifiEnterpriseConfig.Phase2.MSCHAPV2
            enterprise.password = password
        }
        // A given CA certificate (PEM or base64 DER) is trusted alone, else the filtered system CAs.
        if (caCert.isNotEmpty()) {
            // PEM text is handed over as its bytes; any other text is read as base64 DER.
            val der = if (caCert.contains("-----BEGIN")) caCert.toByteArray() else Base64.decode(caCert, Base64.DEFAULT)
            enterprise.caCertificate = CertificateFactory.getInstance("X.509")
                .generateCertificate(ByteArrayInputStream(der)) as X509Certificate
        } else {
            enterprise.caCertificates = WifiConnectHelper.filterTrustedCerts(trustedRootCaNames).toTypedArray()
        }
        // certDomainName wins. Otherwise the non-null server names are joined with ";", so
        // ["a.example", null, "b.example"] gives "a.example;b.example". An empty result leaves
        // domainSuffixMatch unset.
        val domains = if (!certDomainName.isNullOrEmpty()) certDomainName
        else trustedServerNames?.filterNotNull()?.joinToString(";")
        if (!domains.isNullOrEmpty()) {
            enterprise.domainSuffixMatch = domains
        }
        val config = WifiConfiguration()
        // WifiConfiguration expects a named SSID inside double quotes.
        config.SSID = DelayUtils.convertToQuotedString(ssid)
        config.hiddenSSID = isHiddenSsid
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP)
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X)
        config.enterpriseConfig = enterprise
        return config
    }
}
