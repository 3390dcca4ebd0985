/*
 * Polls every ten seconds and chooses its path by whether an auth code is stored. With a code, it
 * authenticates and clears the code on a rejecting response. Without one, it only knocks. Both
 * network calls run on the IO dispatcher, and state changes are posted through EventBus.
 */
package unnamed

import kotlinx.coroutines.delay

import android.text.TextUtils
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun startLoopSpaAuth() {
    // 10秒循环一次
    var round = 0
    while (round < 2_147_483_647) {
        val spaKV = SpaDetectHelper.spaKv.value
        // The code is read again each round, so a code set or cleared elsewhere takes effect on
        // the next pass.
        val authCode = spaKV.store.getString("key_spa_auth_code", "")
        Logger.log("SpaManager", "startLoopSpaAuth current time = $round")
        val domain = ActivityUtils.getApiHost()
        val port: Int = ActivityUtils.getPort()
        if (!TextUtils.isEmpty(authCode)) {
            val response = withContext(Dispatchers.IO) {
                SpaAuthCodeCoroutine(domain, port, authCode)
            }
            // A null response or code 0 keeps the code. Any other code except 10110710 clears it,
            // so later rounds fall back to plain knocks.
            if (response != null && response.code != 0 && 10110710 != response.code) {
                val spaStore = SpaDetectHelper.spaKv.value
                spaStore.setAuthCode("")
                EventBus.getDefault().post(SpaStateChangedEvent())
            }
        } else {
            val response = withContext(Dispatchers.IO) {
                KnockRequestCoroutine(domain, port)
            }
            // A disabled knock cancels the shared loop job.
            if (response?.code == 0 && response.data != null && !response.data.enable) {
                Logger.log("SpaManager", "cancel loop with enable=${response.data?.enable}")
                val loopJob = SpaDetectHelper.loopJob
                loopJob?.cancel(null)
            }
            if (response?.code == 0 && response.data != null && response.data.enable && 10110710 != response.code) {
                EventBus.getDefault().post(SpaStateChangedEvent())
            }
        }
        delay(10000L)
        round++
    }
}
