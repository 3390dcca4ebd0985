package unnamed

import android.text.TextUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * The second SPA check, 10 s after the main screen's detection: while the server asks for SPA, a
 * stored auth code is tried again; one the server rejects (any code but 0 or 10110710) is cleared
 * and SpaStateChangedEvent posted.
 */
object SpaDetectChecker {
    @JvmStatic
    fun check() {
        AppScope.launch(Dispatchers.IO) {
            try {
                val spaKV = SpaDetectHelper.spaKv.value
                val authCode = spaKV.store.getString("key_spa_auth_code", "")
                if (TextUtils.isEmpty(authCode)) return@launch
                val auth = SpaAuthCodeCoroutine(ActivityUtils.getApiHost(), ActivityUtils.getPort(), authCode) ?: return@launch
                if (auth.code != 0 && auth.code != 10110710) {
                    spaKV.setAuthCode("")
                    EventBus.getDefault().post(SpaStateChangedEvent())
                }
            } catch (e: Exception) {
                Logger.error("SpaDetectChecker", "spa check failed", e)
            }
        }
    }
}
