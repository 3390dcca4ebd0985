/*
 * Decides whether the app should move to its other server domain. checkDisaster first asks the
 * current base URL's check endpoint. If that request fails with a network error, it probes the
 * host over TCP. If the probes all fail, or the server answers that it is a follower, it asks the
 * other domain. When that domain is a healthy leader, it flips the stored domain flag and calls
 * DomainSwitch.switchDomain on the main dispatcher. startLoopCheck launches one background job
 * running PeriodicCheckCoroutine, guarded by isInLoopCheck and loopCheckJob.
 */
package unnamed

import android.net.Uri
import com.bytedance.topgo.bean.DisasterInfoBean
import com.bytedance.topgo.network.BaseResponse
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

object DisasterToleranceManager {

    /**
     * Built on the first access to value from the shared Retrofit instance; both the current and
     * the other domain are queried through it by passing a full URL.
     */
    val lazyService = lazy {
        ApiClient.instance.retrofit.create(
            IDisasterToleranceService::class.java
        )
    }


    /**
     * Set when startLoopCheck launches a job, so every later call returns early while it stays
     * true.
     */
    private var isInLoopCheck: Boolean = false

    private var loopCheckJob: Job? = null

    suspend fun checkDisaster() {
        val baseUrl = AppUtils.getBaseUrl()
        val disasterCheckUrl = baseUrl + "/api/disaster/check"

        // After an HttpException both stay null, so the else branch below returns at resp ?:
        // return and no failover is tried.
        var resp: BaseResponse<DisasterInfoBean>? = null
        var exception: Throwable? = null
        try {
            resp = withContext(Dispatchers.IO) {
                lazyService.value.checkDisaster(disasterCheckUrl)
            }
        } catch (t: Throwable) {
            // A cancelled check stops here.
            if (t is CancellationException) throw t
            // HTTP errors are only logged, they do not count as a network failure
            if (t is HttpException) {
                Logger.e(
                    "DisasterToleranceManager",
                    "checkDisaster cause httpException",
                    t
                )
            } else {
                exception = t
            }
        }
        Logger.i(
            "DisasterToleranceManager",
            "checkDisaster url=$disasterCheckUrl result=$resp"
        )
        if (exception != null) {
            Logger.e(
                "DisasterToleranceManager",
                "checkDisaster url=$disasterCheckUrl cause network exception",
                exception
            )

            // Try up to five times to reach the current server over TCP
            for (i in 0 until 5) {
                // Each try opens a fresh socket with a 3000 ms connect timeout, so five failed
                // tries can take about 15 seconds before falling through to the other-domain
                // check; one success returns without any failover.
                var isConnected = false
                var socket: Socket? = null
                try {
                    val uri = Uri.parse(baseUrl)
                    val ip = uri.host
                    var port = uri.port
                    if (port <= 0) {
                        if (baseUrl.startsWith("https://")) {
                            port = 443
                        } else if (baseUrl.startsWith("http")) {
                            port = 80
                        }
                    }
                    Socket().apply {
                        socket = this
                        connect(InetSocketAddress(ip, port), 3000)
                        isConnected = this.isConnected
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    Logger.e(
                        "DisasterToleranceManager",
                        "telnet failed url=$baseUrl",
                        e
                    )
                } finally {
                    // Closes the socket whether connect succeeded or threw, once per try.
                    socket?.let {
                        try {
                            it.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                            Logger.e(
                                "DisasterToleranceManager",
                                "telnet close failed url=$baseUrl",
                                e
                            )
                        }
                    }
                }
                Logger.i(
                    "DisasterToleranceManager",
                    "checkTelnetForUrl index=$i url=$disasterCheckUrl result=$isConnected"
                )
                if (isConnected) {
                    return
                }

            }

        } else {
            resp ?: return
            val data = resp.data

            // Only a follower answer goes on to query the other domain; any other role, or null
            // data, ends the check here.
            if ("follower" == data?.role) {
                Logger.i(
                    "DisasterToleranceManager",
                    "checkDisaster is follower url=$disasterCheckUrl, resp=$resp"
                )

            } else {
                return
            }
        }


        try {
            // The flag names the domain in use, so the other one is its opposite: true means the
            // backup is current and the main URL is asked.
            val otherBaseUrl = if (PreferenceStore.get(4, "Global").getBoolean("use_backup_domain")) {
                AppUtils.getMainBaseUrl()
            } else {
                AppUtils.getBackupBaseUrl()
            }
            val targetUrl = "$otherBaseUrl/api/disaster/check"
            val otherResp = withContext(Dispatchers.IO) {
                lazyService.value.checkDisaster(targetUrl)
            }
            Logger.i(
                "DisasterToleranceManager",
                "checkDisaster backup url=$targetUrl result=$otherResp"
            )
            val data = otherResp.data
            // Both must hold, a leader role and isHealthy true; otherwise nothing is stored or
            // switched.
            if ("leader" == data?.role && data?.isHealthy == true) {
                Logger.i(
                    "DisasterToleranceManager",
                    "Check other domain is healthy and role is leader, switch to: $otherBaseUrl"
                )
                // Stores the opposite of the current flag, making the other domain the one in use
                // before switchDomain is called.
                val useBackDomain = !PreferenceStore.get(4, "Global").getBoolean("use_backup_domain")
                PreferenceStore.get(
                    4,
                    "Global"
                ).putBoolean("use_backup_domain", useBackDomain)
                withContext(Dispatchers.Main) {
                    DomainSwitch.switchDomain()
                }
            }
        } catch (t: Throwable) {
            // Failures of the other-domain request are only logged and end the check.
            Logger.e("DisasterToleranceManager", "checkDisaster backup error", t)
        }
    }

    fun startLoopCheck() {
        Logger.i("DisasterToleranceManager","startLoopCheck isInLoopCheck=$isInLoopCheck")
        if (isInLoopCheck) {
            return
        }
        isInLoopCheck = true
        // Cancels any earlier job before the new one replaces it in loopCheckJob.
        if (loopCheckJob != null) {
            Logger.i("DisasterToleranceManager","cancel loop in start")
            loopCheckJob?.cancel()

        }

        loopCheckJob = AppScope.launch {
            PeriodicCheckCoroutine().run()
        }

    }
}
