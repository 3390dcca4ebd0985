package unnamed

import android.text.TextUtils
import com.bytedance.topgo.bean.protobuf.KnockBean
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
                val knock = MainApi.get().knock().execute().body()?.bytes() ?: return@launch
                val detect = KnockBean.response.parseFrom(knock)
                val data = detect.data
                if (data == null || !data.enable || detect.code == 10110710) return@launch
                val spaKV = SpaKV()
                val authCode = spaKV.store.getString("key_spa_auth_code", "")
                if (TextUtils.isEmpty(authCode)) return@launch
                val body = MainApi.get().spaAuth(mapOf("code" to authCode!!)).execute().body()?.bytes()
                    ?: return@launch
                val auth = KnockBean.response.parseFrom(body)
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
