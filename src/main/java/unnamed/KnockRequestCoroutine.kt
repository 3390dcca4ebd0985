/*
 * Sends a knock query for a domain and port, and a null domain throws.
 */
package unnamed

import com.bytedance.topgo.bean.protobuf.KnockBean

suspend fun KnockRequestCoroutine(domain: String?, port: Int): KnockBean.response? {
    return SpaDetectHelper.queryKnock(port, domain!!)
}
