package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/** After doDisconnectAndRemove removed the saved network [netId], disconnects and tells [listener]. */
class RemoveNetworkTask(
    private val helper: WifiConnectHelper,
    private val netId: Ref.IntRef,
    private val listener: DisconnectListener?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = withContext(Dispatchers.IO) {
            helper.wifiManager.disconnect()
        }
        Logger.log("WifiUtils", "doDisconnectAndRemove netId = ${netId.element} result = $result")
        if (result) listener?.onDisconnected() else listener?.onDisconnectFailed()
    }
}
