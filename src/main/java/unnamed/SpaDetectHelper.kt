package unnamed

import com.bytedance.topgo.bean.protobuf.KnockBean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The SPA (single packet authorization) client, on the SPA port that activation stored: the knock
 * (GET /api/spa/knock) tells whether the server asks for SPA and hands out an algorithm (a MAC
 * name) and a secret; the auth (POST /api/spa/auth) sends the timestamp and the MAC of
 * "code:timestamp" under them. Both replies are protobuf KnockBean.response; a failed request
 * gives null. The stored auth code (spaKv) goes with every request as the knock-token header.
 */
object SpaDetectHelper {
    private const val TAG = "SpaManager"

    @JvmField
    val spaKv: Lazy<SpaKV> = lazy { SpaKV() }

    /** The 10 s auth loop (startLoopSpaAuth); cancelled when the server turns SPA off. */
    @Volatile
    @JvmField
    var loopJob: Job? = null

    /** The 10 min retry (PeriodicSpaRetryCoroutine) that starts the loop again. */
    @Volatile
    @JvmField
    var retryJob: Job? = null

    @JvmStatic
    fun queryKnock(port: Int, domain: String): KnockBean.response? =
        send { Request.Builder().url(url(domain, port, "/api/spa/knock")).build() }

    @JvmStatic
    fun authWithCode(domain: String, code: String, port: Int, alg: String, secret: String): KnockBean.response? {
        val timestamp = System.currentTimeMillis() / 1000
        val sign = try {
            val mac = Mac.getInstance(alg)
            mac.init(SecretKeySpec(secret.toByteArray(), alg))
            mac.doFinal("$code:$timestamp".toByteArray()).joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            Logger.error(TAG, "spa auth with $alg failed", e)
            return null
        }
        val body = "{\"timestamp\":$timestamp,\"sign\":\"$sign\"}".toRequestBody("application/json; charset=utf-8".toMediaType())
        return send { Request.Builder().url(url(domain, port, "/api/spa/auth")).post(body).build() }
    }

    /** Starts the auth loop unless it runs, and once the retry that restarts it. */
    @JvmStatic
    fun startLoop() {
        if (loopJob?.isActive != true) {
            loopJob = AppScope.launch(Dispatchers.Main) { guarded { startLoopSpaAuth() } }
        }
        if (retryJob == null) {
            retryJob = AppScope.launch(Dispatchers.Main) { guarded { PeriodicSpaRetryCoroutine() } }
        }
    }

    private suspend fun guarded(block: suspend () -> Unit) {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.error(TAG, "spa loop stopped", e)
        }
    }

    private fun url(domain: String, port: Int, path: String): HttpUrl =
        HttpUrl.Builder().scheme("https").host(domain).port(port).encodedPath(path).build()

    private fun send(request: () -> Request): KnockBean.response? = try {
        ApiClient.instance.client.newCall(request()).execute().use { response ->
            if (response.isSuccessful) KnockBean.response.parseFrom(response.body!!.bytes()) else null
        }
    } catch (e: Exception) {
        Logger.error(TAG, "spa request failed", e)
        null
    }
}
