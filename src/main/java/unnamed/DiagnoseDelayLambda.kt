/*
 * Probes one URL three times at once to measure public network delay and record failures on a
 * shared diagnosis item. invoke calls create, which copies the captured values and stores the
 * scope. It then runs invokeSuspend, which launches three child coroutines in that scope. Each
 * child does a blocking GET with the diagnoser's client, adds its elapsed milliseconds to
 * delayList and marks the item failed if the attempt fails.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.DiagnoseNetworkItem
import com.bytedance.topgo.utils.http.HttpsClientUtil
import com.sanqihuyu.corplink.R
import java.net.SocketTimeoutException
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Arity 2 matches the Function2 shape of scope plus continuation. All three attempts write to the
 * same item and delayList.
 */
internal class DiagnoseDelayLambda(
    private val diagnoser: PublicNetworkDiagnoser,
    private val url: String,
    private val item: DiagnoseNetworkItem,
    private val delayList: ArrayList<Long>,
    completion: Continuation<Any?>?) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    /**
     * Set only by create; invokeSuspend casts it to CoroutineScope, so the body needs an instance
     * made through create.
     */
    private var scope: Any? = null
    private var label = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = DiagnoseDelayLambda(this.diagnoser, this.url, this.item, this.delayList, completion as Continuation<Any?>)
        lambda.scope = value
        return lambda as Continuation<Unit>
    }

    override fun invoke(value: CoroutineScope, completion: Continuation<Unit>): Any? {
        // Goes through create first so the scope is set, then starts the body with a successful
        // Unit result.
        return (create(value, completion) as DiagnoseDelayLambda).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        if (label != 0) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        result.getOrThrow()
        val scope = this.scope as CoroutineScope
        // Does not wait: Unit is returned right after the three launches, and the requests finish
        // later in children of scope.
        for (index in 1..3) {
            scope.launch {
                val startTime = System.currentTimeMillis()
                val client = diagnoser.client
                val now = ""
                val pair: Pair<Boolean, String> = try {
                    val response = HttpsClientUtil.requestGetSyncWithException(client, url, null, null, true)
                    response.use {
                        if (response == null) {
                            Logger.error("CheckPublicNetworkItem", "[-] http respnse is null", null)
                            item.setFailReason(TopGoApplication.appContext.getString(R.string.diagnose_reason_network_fail))
                            Pair(false, "http response is null")
                        } else if (200 != response.code && 403 != response.code) {
                            val body = response.body!!
                            val string = body.string()
                            if (string == null || string.length == 0) {
                                Logger.error("CheckPublicNetworkItem", "[-] http respnse code is not 200 or 403, code=" + response.code + ", url=" + url, null)
                                item.setFailReason(TopGoApplication.appContext.getString(R.string.diagnose_reason_network_fail))
                                Pair(false, "http response code = " + response.code)
                            } else {
                                Pair(true, "")
                            }
                        } else {
                            Pair(true, "")
                        }
                    }
                } catch (exception: Exception) {
                    Logger.error("CheckPublicNetworkItem", "[-] request error, url=$url", exception)
                    // Timeouts get their own reason and every other exception gets the generic
                    // one, which the pair then reads back as its message.
                    if (exception is SocketTimeoutException) {
                        item.setFailReason(TopGoApplication.appContext.getString(R.string.diagnose_reason_network_timeout))
                    } else {
                        item.setFailReason(TopGoApplication.appContext.getString(R.string.diagnose_reason_network_fail))
                    }
                    Pair(false, item.getFailReason() ?: now)
                }
                // Covers the request, body read and failure handling; start 1000 ms and end 1250
                // ms adds 250. Failed attempts are timed too.
                val latency = System.currentTimeMillis() - startTime
                delayList.add(latency)
                // Success never clears the item, so one failed attempt out of three leaves it
                // failed with that attempt's error.
                if (!pair.first) {
                    item.setSuccess(false)
                    item.setApiDiagnoseOk(false)
                    val error = pair.second
                    item.setError(error)
                }
            }
        }
        return Unit
    }
}
