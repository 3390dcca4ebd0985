package unnamed

import com.bytedance.topgo.bean.DiagnoseNetworkItem
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The private network check's sites (param's private list), each checked by diagnoseItem in a
 * coroutine of its own; returns when all have ended, every result in resultList and the failed
 * ones also in failList and counted in failCount.
 */
suspend fun PrivateNetworkCheckItem.CheckLoop(
    start: Long,
    param: DiagnoseParam?,
    failList: ArrayList<DiagnoseNetworkItem>,
    failCount: Ref.IntRef,
    resultList: ArrayList<DiagnoseNetworkItem>
) {
    withContext(Dispatchers.IO) {
        param?.privateNetworkList?.forEach { item ->
            launch {
                val result = diagnoseItem(item)
                synchronized(resultList) {
                    if (!result.success) {
                        failList.add(result)
                        failCount.element++
                    }
                    resultList.add(result)
                }
            }
        }
    }
    Logger.debug("CheckPrivateNetworkItem", "private network checked in ${System.currentTimeMillis() - start}ms")
}
