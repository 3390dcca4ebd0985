/*
 * Test helpers that play the device's part in Robolectric tests. settle and follow drive the main
 * looper until the app's HTTP calls finish, then open the next screen. allowWifi, onWifi, joinWifi
 * and refuseWifi set up the shadowed location, Wi-Fi and connectivity services and broadcast
 * supplicant changes. installSystemCaStore registers a security provider whose AndroidCAStore
 * KeyStore type is served by SystemCaStore from one shared certificate list. Call its returned
 * function to remove that provider again.
 */
package com.bytedance.topgo.activity

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Looper
import com.bytedance.topgo.fragment.HomeFragment
import com.bytedance.topgo.network.WsClient
import com.sanqihuyu.corplink.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import unnamed.ApiClient
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.Security
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.time.Duration
import java.util.Collections
import java.util.Date
import java.util.Enumeration

/**
 * Runs the main looper while the app's requests to the stand-ins come back: until its client has
 * had no call in flight but the push channel for [quietTurns] turns in a row (or 30 s have passed).
 */
fun settle(quietTurns: Int = 10) {
    // Uses the OkHttp dispatcher of the app's shared client, so that both queued and running calls
    // can be counted.
    val dispatcher = ApiClient.instance.client.dispatcher
    val end = System.currentTimeMillis() + 30_000
    var quiet = 0
    // A busy turn resets the counter to zero, so the default needs ten quiet turns in a row. The
    // 30 s deadline still ends the loop if calls never stop.
    while (quiet < quietTurns && System.currentTimeMillis() < end) {
        // The real 40 ms sleep gives OkHttp's worker threads time to run. idleFor then runs
        // main-looper tasks due within 100 ms of simulated time, such as posted response
        // callbacks.
        Thread.sleep(40)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // A running call on WsClient.PATH is left out. Otherwise that long-lived connection would
        // make every turn busy, and only the deadline would end the loop.
        val busy = dispatcher.queuedCallsCount() > 0 || dispatcher.runningCalls().any { it.request().url.encodedPath != WsClient.PATH }
        quiet = if (busy) 0 else quiet + 1
    }
}

/** Starts the screen that [from] just opened (the last started activity of type [type]). */
fun <T : Activity> follow(from: Activity, type: Class<T>): T {
    // Drains every intent started from the activity and keeps the last one whose component
    // matches. Earlier matching intents are consumed too, and last throws NoSuchElementException
    // when none matches.
    val intent = generateSequence { shadowOf(from).nextStartedActivity }.last { it.component?.className == type.name }
    // setup takes the activity through create, start and resume. settle then lets the new screen's
    // first requests complete before it is returned.
    return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
}

/**
 * Reads the first item of the primary clip. With nothing copied, the !! throws a
 * NullPointerException.
 */
fun clipboardText(): String =
    RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()

/** The Wi-Fi host side of the device: location allowed and on, as joining networks needs. */
fun allowWifi() {
    val app = RuntimeEnvironment.getApplication()
    // Grants fine location to the application itself, so the app's permission checks pass.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
}

/** The device is on the Wi-Fi network [ssid]. */
fun onWifi(ssid: String) {
    val app = RuntimeEnvironment.getApplication()
    val info = ShadowWifiInfo.newInstance()
    shadowOf(info).setSSID(ssid)
    shadowOf(info).setInetAddress(java.net.InetAddress.getLoopbackAddress())
    // The Wi-Fi manager reports this connection info, and the connectivity manager reports a
    // connected TYPE_WIFI network. Either way the app checks, the answer is the same.
    shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
    shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
    )
}

/** The supplicant joined [ssid]: the device is on it and the completed state is broadcast. */
fun joinWifi(ssid: String) {
    onWifi(ssid)
    // onWifi runs first, so a receiver reacting to the COMPLETED state already sees the new SSID.
    // The cast selects the Parcelable overload of putExtra.
    supplicant(Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, SupplicantState.COMPLETED as android.os.Parcelable))
}

/** The network refused the credentials. */
fun refuseWifi() {
    // Sends only the error extra, with no new state, and leaves the connection info as it was.
    supplicant(Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING))
}

/**
 * Broadcasts, then idles the main looper so that receivers registered on it have run before the
 * caller continues.
 */
private fun supplicant(intent: Intent) {
    RuntimeEnvironment.getApplication().sendBroadcast(intent)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}

/**
 * The device's system CA store ("AndroidCAStore", which the JVM lacks), holding [cas]: installed
 * for a test, removed by the returned function.
 */
fun installSystemCaStore(vararg cas: X509Certificate): () -> Unit {
    // The list lives in the companion object because the provider creates SystemCaStore by class
    // name. Every instance reads this one list, so a later call replaces the certificates for all
    // of them.
    SystemCaStore.certificates = cas.toList()
    val provider = object : Provider("WifiHostCaStore", "1.0", "system CA store of the Wi-Fi host") {}
    // Maps the KeyStore type to the SPI class name, so KeyStore.getInstance for that type resolves
    // to SystemCaStore through this provider.
    provider["KeyStore.AndroidCAStore"] = SystemCaStore::class.java.name
    // addProvider appends at the lowest priority. It ignores a provider whose name is already
    // installed, so a second install without removal keeps the first provider.
    Security.addProvider(provider)
    // Removal is by name only and leaves SystemCaStore.certificates unchanged.
    return { Security.removeProvider(provider.name) }
}

/**
 * Read-only KeyStore SPI over the companion's list. Entry i has the alias system:i, every entry is
 * a certificate entry, and every write throws UnsupportedOperationException.
 */
class SystemCaStore : KeyStoreSpi() {
    private fun alias(i: Int) = "system:$i"
    /**
     * Turns an alias back into a list index, so system:2 gives 2. A null alias or a non-numeric
     * suffix gives null, and a bare numeric alias such as 2 also maps, since removePrefix leaves
     * it unchanged.
     */
    private fun index(alias: String?) = alias?.removePrefix("system:")?.toIntOrNull()

    /**
     * getOrNull turns an out-of-range index into null rather than an exception, for example
     * system:5 with three certificates.
     */
    override fun engineGetCertificate(alias: String?): Certificate? = index(alias)?.let { certificates.getOrNull(it) }
    override fun engineAliases(): Enumeration<String> = Collections.enumeration(certificates.indices.map { alias(it) })
    override fun engineContainsAlias(alias: String?) = engineGetCertificate(alias) != null
    override fun engineSize() = certificates.size
    override fun engineIsCertificateEntry(alias: String?) = engineContainsAlias(alias)
    override fun engineIsKeyEntry(alias: String?) = false
    /**
     * indexOf compares with equals, so any equal certificate finds its alias. A certificate not in
     * the list gives null.
     */
    override fun engineGetCertificateAlias(cert: Certificate?) = certificates.indexOf(cert).takeIf { it >= 0 }?.let { alias(it) }
    override fun engineGetKey(alias: String?, password: CharArray?): Key? = null
    override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
    override fun engineGetCreationDate(alias: String?) = Date(0)
    /**
     * Loading ignores both arguments; the contents come only from the companion list.
     */
    override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
    override fun engineSetKeyEntry(alias: String?, key: Key?, password: CharArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
    override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
    override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = throw UnsupportedOperationException()
    override fun engineDeleteEntry(alias: String?) = throw UnsupportedOperationException()

    companion object {
        var certificates: List<X509Certificate> = emptyList()
    }
}
