/*
 * Knocks the host and, if knocking is enabled, authenticates with the given code using the
 * algorithm and secret from the knock response. If knocking is reported disabled, it cancels the
 * shared loop job instead.
 */
package unnamed

import com.bytedance.topgo.bean.protobuf.KnockBean

suspend fun SpaAuthCodeCoroutine(domain: String?, port: Int, authCode: String?): KnockBean.response? {
    val response = SpaDetectHelper.queryKnock(port, domain!!)
    if (response != null && response.code == 0 && response.data != null && response.data.enable) {
        return SpaDetectHelper.authWithCode(domain, authCode!!, port, response.data.algInfo.alg, response.data.algInfo.secret)
    }
    if (response?.code == 0 && response.data != null && !response.data.enable) {
        Logger.log("SpaManager", "cancel loop when has authCode, detect enable=${response.data?.enable}")
        val loopJob = SpaDetectHelper.loopJob
        loopJob?.cancel(null)
    }
    // A failed query or a nonzero code also ends here with null.
    return null
}
