/*
 * Runs a public-network check for each item in param concurrently on the IO dispatcher and
 * collects every result. Failed results also go into failList and raise failCount. Logs once all
 * checks have finished.
 */
package unnamed

import com.bytedance.topgo.bean.DiagnoseNetworkItem
import java.net.URL
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun diagnoseBlock(
    diagnoser: PublicNetworkDiagnoser,
    start: Long,
    param: DiagnoseParam,
    failList: ArrayList<DiagnoseNetworkItem>,
    failCount: Ref.IntRef,
    resultList: ArrayList<DiagnoseNetworkItem>
) {
    // withContext returns only after every coroutine launched inside it completes, so the log
    // below runs after all results are collected.
    withContext(Dispatchers.IO) {
        param.publicNetworkList.forEach { item ->
            item.host = URL(item.url).host
            launch {
                val result = diagnoser.checkPublicNetwork(item)
                if (!result.success) {
                    failList.add(result)
                    failCount.element++
                }
                resultList.add(result)
            }
        }
    }
    val duration = System.currentTimeMillis()
    Logger.log("CheckPublicNetworkItem")
}
