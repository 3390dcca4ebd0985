/*
 * Connects to, disconnects from and removes Wi-Fi networks that use an identity, a password and
 * certificates, and builds lists of trusted system CA certificates for them. doConnect checks
 * location permission and hands the work to WifiConnectCoroutine in the lifecycle scope. The
 * receivers built in init turn connection results into connectionState updates and ConnectListener
 * calls posted through mainHandler. doDisconnect and doDisconnectAndRemove first look up the
 * configured network whose SSID matches and pass its id on. The companion's helpers read the
 * AndroidCAStore keystore and filter it by names taken from the caller or from a bundled asset.
 */
package unnamed

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.http.SslCertificate
import android.net.wifi.WifiManager
import android.os.Handler
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.utils.wifi.WifiConnectionReceiver
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr
import com.bytedance.topgo.utils.wifi.WifiStateReceiver
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import org.json.JSONArray
import org.json.JSONException

class WifiConnectHelper(activity: FragmentActivity, externalScope: LifecycleCoroutineScope) {
    val wifiManager: WifiManager
    val connectivityManager: ConnectivityManager
    /**
     * Handler() binds to the looper of the thread that creates the helper, so listener calls
     * posted here run on that thread.
     */
    @JvmField val mainHandler = Handler()
    /**
     * Set by doConnect just before the connect coroutine starts, and not cleared anywhere in this
     * class.
     */
    var connectingSsid: String? = null
    @JvmField val connectionReceiver: WifiConnectionReceiver
    @JvmField var secondaryConnectionReceiver: WifiConnectionReceiver? = null
    val wifiStateReceiver: WifiStateReceiver
    @JvmField var connectListener: ConnectListener? = null
    @JvmField val activity: FragmentActivity
    val lifecycleScope: LifecycleCoroutineScope
    /**
     * Null until the first connection result arrives. Each result replaces it with a new
     * ConnectionState.
     */
    var connectionState: ConnectionState? = null
    fun doConnect(
        ssid: String,
        identity: String,
        password: String,
        caCert: String,
        pfxCert: String,
        anonymous: Boolean,
        listener: ConnectListener?,
        trustedServerNames: List<String?>?,
        certDomainName: String?,
        isHiddenSsid: Boolean,
        trustedRootCaNames: List<String?>?
    ) {
        Logger.debug("WifiUtils", "doConnect ssid = $ssid")
        Logger.debug("WifiUtils", "doConnect identity = $identity")
        Logger.separator("WifiUtils")
        Logger.separator("WifiUtils")
        Logger.separator("WifiUtils")
        Logger.debug("WifiUtils", "certDomainName = $certDomainName")
        Logger.debug("WifiUtils", "doConnect isHiddenSsid = $isHiddenSsid")
        Logger.debug("WifiUtils", "doConnect trustedServerNames = $trustedServerNames")
        Logger.debug("WifiUtils", "doConnect trustedRootCaNames = $trustedRootCaNames")
        this.connectListener = listener
        // Both receivers are unregistered first, so a broadcast from an earlier attempt cannot
        // reach the new listener. Receivers that were never registered are skipped without error.
        unregisterReceiverSafely(activity, connectionReceiver)
        unregisterReceiverSafely(activity, wifiStateReceiver)
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Fails at once without starting the coroutine, and connectingSsid keeps its previous
            // value.
            connectListener?.onConnectFailed(WifiPeapConnErr.ERR_NO_PERMISSION)
            return
        }
        connectingSsid = ssid
        // Runs in the activity's lifecycle scope, so the attempt is cancelled when that lifecycle
        // ends.
        lifecycleScope.launch {
            WifiConnectCoroutine(
                this@WifiConnectHelper, ssid, identity, password, caCert, pfxCert, anonymous,
                trustedServerNames, certDomainName, isHiddenSsid, trustedRootCaNames
            ).run()
        }
    }

    fun doDisconnect(ssid: String, listener: DisconnectListener) {
        Logger.debug("WifiUtils", "doDisconnect ssid = $ssid")
        val networks = wifiManager.configuredNetworks
        // A mutable holder, so WifiDisconnectJob receives the id found below; -1 means nothing
        // matched.
        val currentNetId = Ref.IntRef()
        currentNetId.element = -1
        // A null list of configured networks leaves the id at -1.
        networks?.forEach { config ->
            val configSsid = DelayUtils.convertToQuotedString(config.SSID)
            val targetSsid = DelayUtils.convertToQuotedString(ssid)
            // Both SSIDs go through the same conversion before they are compared. If several
            // configurations match, the last one's id is kept.
            if (!TextUtils.isEmpty(configSsid) && !TextUtils.isEmpty(targetSsid) && configSsid == targetSsid) {
                currentNetId.element = config.networkId
            }
        }
        // The job is launched even when nothing matched, and then it receives -1.
        lifecycleScope.launch { WifiDisconnectJob(this@WifiConnectHelper, currentNetId, ssid, listener).run() }
    }

    fun doDisconnectAndRemove(ssid: String, np: DisconnectListener?) {
        Logger.debug("WifiUtils", "doDisconnectAndRemove ssid=$ssid")
        val networks = wifiManager.configuredNetworks
        val netId = Ref.IntRef()
        netId.element = -1
        networks?.forEach { config ->
            val configSsid = DelayUtils.convertToQuotedString(config.SSID)
            val targetSsid = DelayUtils.convertToQuotedString(ssid)
            if (!TextUtils.isEmpty(configSsid) && !TextUtils.isEmpty(targetSsid) && configSsid == targetSsid) {
                netId.element = config.networkId
            }
        }
        if (netId.element != -1) {
            // The task is launched first and removeNetwork runs right after, both with the matched
            // id.
            lifecycleScope.launch(block = RemoveNetworkTask(this, netId, np))
            wifiManager.removeNetwork(netId.element)
            return
        }
        // When no configuration has that SSID, the listener, if any, is told of a disconnect at
        // once.
        np?.onDisconnected()
    }

    val currentSsid: String
        get() {
            val info = wifiManager.connectionInfo
            // WifiManager's answer is used only when it has a real SSID and an assigned IP. For
            // example, "<unknown ssid>" or an ipAddress of 0 falls through to the fallback.
            return if (info != null && !info.ssid.contains("unknown ssid", false) && info.ssid.length != 0 && info.ipAddress != 0) {
                info.ssid
            } else {
                val cm =
                    activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // The fallback reads the Wi-Fi NetworkInfo's extra info. If that is also empty,
                // the result is "".
                val network = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                if (network != null) {
                    val extra = network.extraInfo
                    Logger.separator("WifiUtils")
                    if (!TextUtils.isEmpty(extra)) {
                        return extra
                    }
                }
                ""
            }
        }

    companion object {
        private val TRUSTED_ROOT_CA_CONFIG = "wifi_cert_trust_ca.json"

        @JvmStatic
        fun unregisterReceiverSafely(context: Context, receiver: BroadcastReceiver?) {
            try {
                if (receiver != null) {
                    // Unregistering a receiver that was never registered throws
                    // IllegalArgumentException. It is swallowed here so callers can unregister
                    // unconditionally.
                    context.unregisterReceiver(receiver)
                }
            } catch (e: IllegalArgumentException) {
                // Receiver was not registered
            }
        }

        @JvmStatic
        @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
        fun getSystemCaCertificates(): ArrayList<X509Certificate> {
            val resultList = ArrayList<X509Certificate>()
            // The AndroidCAStore keystore lists the device's CA certificates and is loaded here
            // with null arguments.
            val keystore = KeyStore.getInstance("AndroidCAStore")
            val keystorePassword = null
            keystore.load(keystorePassword, null)
            val alias = keystore.aliases()
            while (alias.hasMoreElements()) {
                // Every entry is cast to X509Certificate and added in alias order.
                val cert = keystore.getCertificate(alias.nextElement()) as X509Certificate
                resultList.add(cert)
            }
            return resultList
        }

        // Trusted CA names come from the given list, else from the bundled asset;
        // without either, the first 100 system CA certificates are used
        @JvmStatic
        @Throws(
            IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class,
            CertificateException::class, JSONException::class
        )
        fun filterTrustedCerts(list: List<String?>?): ArrayList<X509Certificate> {
            val application = TopGoApplication.getInstance()
            val sb = StringBuilder()

            try {
                // The asset is read even when a list is given. If it cannot be read, the error is
                // logged and the text stays empty.
                BufferedReader(
                    InputStreamReader(application.assets.open(TRUSTED_ROOT_CA_CONFIG))
                ).use { br ->
                    var line: String?
                    while (br.readLine().also { line = it } != null) {
                        // Lines are joined without separators into one JSON text.
                        sb.append(line)
                    }
                }
            } catch (e: IOException) {
                Logger.error("WifiUtils", "getAssetsJson error", e)
            }
            val trustedJsonString = sb.toString()
            val filteredList: ArrayList<X509Certificate>
            // A non-empty list from the caller takes precedence over the asset. A null list and an
            // empty list are treated the same.
            if (list == null || list.isEmpty()) {
                if (!TextUtils.isEmpty(trustedJsonString)) {
                    // The asset must hold a JSON array of names. Any other content makes JSONArray
                    // throw JSONException to the caller.
                    val jsonArray = JSONArray(trustedJsonString)
                    filteredList = filterCertsByNames(jsonArray)
                } else {
                    filteredList = getSystemCaCertificates()
                    if (filteredList.size >= 100) {
                        // Keeps the first 100 in keystore order, so 150 certificates become
                        // indices 0 to 99. With exactly 100, the cleared range is empty.
                        filteredList.subList(100, filteredList.size).clear()
                    }
                }
            } else {
                val configJsonArray = JSONArray()
                for (s in list) {
                    // The names are copied into a JSONArray so both sources go through
                    // filterCertsByNames.
                    configJsonArray.put(s)
                }
                filteredList = filterCertsByNames(configJsonArray)
            }
            return filteredList
        }

        // Collects the system CA certificates whose names match one of the given names
        @JvmStatic
        @Throws(
            IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class,
            CertificateException::class, JSONException::class
        )
        fun filterCertsByNames(trustedRootCaNames: JSONArray): ArrayList<X509Certificate> {
            val res = ArrayList<X509Certificate>()
            val keystore = KeyStore.getInstance("AndroidCAStore")
            val keystorePassword = null
            keystore.load(keystorePassword, null)
            val alias = keystore.aliases()
            while (alias.hasMoreElements()) {
                val cert = keystore.getCertificate(alias.nextElement()) as X509Certificate
                for (i in 0 until trustedRootCaNames.length()) {
                    val trustedRootCa = trustedRootCaNames.getString(i)
                    // issuedTo describes the certificate's subject. Names are compared with exact
                    // string equality.
                    val decoder = SslCertificate(cert).issuedTo
                    // A match on either the subject's common name or its organisation is enough.
                    if (decoder.cName == trustedRootCa ||
                        decoder.oName == trustedRootCa
                    ) {
                        res.add(cert)
                    }
                }
            }
            return res
        }
    }

    /**
     * The managers come from the application context, while the activity is kept for permission
     * checks, receivers and the lifecycle scope.
     */
    init {
        this.activity = activity
        lifecycleScope = externalScope
        wifiManager = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        connectivityManager =
            activity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        this.wifiStateReceiver = WifiStateReceiver(object : WifiStateListener {
            override val callType: Int
                get() = 7

            override fun onWifiDisable(callBack: Boolean) {
                // The callback runs on the main thread, when there is a listener.
                connectListener?.let { mainHandler.post(it::onLocationDisable) }
            }
        })
        this.connectionReceiver = WifiConnectionReceiver(
            wifiConnectCallBack@{ success: Boolean ->
                Logger.debug("WifiUtils", "ConnectListener onConnected return: $success")
                // Each result gets a new state object, so flags from an earlier attempt never
                // carry over. On failure its flags stay as constructed.
                connectionState = ConnectionState()
                if (success) {
                    connectionState!!.isConnecting = false
                    connectionState!!.isConnected = true
                    connectListener?.let { mainHandler.post(it::onConnected) }
                } else {
                    // Failure is handed to WifiConnectCallback, launched in the lifecycle scope.
                    lifecycleScope.launch { WifiConnectCallback(this@WifiConnectHelper).run() }
                }
            },
            wifiManager
        )
        // The secondary receiver ends the reuse of an old configuration (WifiConnectListener 0).
        this.secondaryConnectionReceiver = WifiConnectionReceiver(
            { success: Boolean? ->
                if (success == true) WifiConnectListener(this, 0).onConnected()
                else WifiConnectListener(this, 0).onConnectFailed(WifiPeapConnErr.ERR_OLD_CONFIG_EXIST)
            },
            wifiManager
        )
    }
}
