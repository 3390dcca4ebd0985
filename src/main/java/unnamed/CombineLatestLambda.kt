package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Combines the latest value from each flow. transform runs only after every flow has emitted at
 * least once, and then on each later batch.
 */
class CombineLatestLambda<R, T>(
    private val flows: Array<out Flow<T>>,
    private val arrayFactory: () -> Array<T?>?,
    private val transform: suspend FlowCollector<R>.(Array<T>) -> Unit,
    private val combineInternal: FlowCollector<R>) {

    @Suppress("UNCHECKED_CAST")
    suspend fun invoke(coroutineScope: CoroutineScope) {
        val size = this.flows.size
        var intArray = 0
        if (size == 0) {
            return
        }
        val objArray = arrayOfNulls<Any>(size)
        // UNINITIALIZED marks slots that have no value yet. remaining counts those slots.
        objArray.fill(CoroutineUtils.UNINITIALIZED, intArray, size)
        val resultChannel1 = Channel<IndexedValue<Any?>>(size)
        val currentSize = AtomicInteger(size)
        intArray = 0
        while (intArray < size) {
            val index = intArray
            coroutineScope.launch {
                try {
                    flows[index].collect(EmitSource(resultChannel1, index))
                } finally {
                    // The last collector to finish closes the channel, which ends the receive
                    // loop.
                    if (currentSize.decrementAndGet() == 0) {
                        resultChannel1.close(null)
                    }
                }
            }
            intArray++
        }
        val byteArray = ByteArray(size)
        var remaining = size
        // Each batch of received values gets its own epoch; a second value for the same index ends the batch
        var epoch: Byte = 0
        while (true) {
            // epoch is a Byte, so it wraps after 256 batches.
            epoch++
            var receiveResult = resultChannel1.receiveCatching().getOrNull() ?: break
            while (true) {
                val valueIndex = receiveResult.index
                val obj = objArray[valueIndex]
                objArray[valueIndex] = receiveResult.value
                if (obj === CoroutineUtils.UNINITIALIZED) {
                    remaining--
                }
                if (byteArray[valueIndex] == epoch) {
                    break
                }
                byteArray[valueIndex] = epoch
                // Already-queued values are drained without suspending, so a burst gives one
                // transform call. For example, with 2 flows, queued values for index 0 and index 1
                // produce a single call.
                receiveResult = resultChannel1.tryReceive().getOrNull() ?: break
            }
            if (remaining == 0) {
                // With a null factory, transform receives objArray itself, and later updates
                // overwrite it. Otherwise transform receives a copy.
                val resultArray = this.arrayFactory.invoke()
                if (resultArray == null) {
                    this.transform.invoke(this.combineInternal, objArray as Array<T>)
                } else {
                    (objArray as Array<T?>).copyInto(resultArray, 0, 0, objArray.size)
                    this.transform.invoke(this.combineInternal, resultArray as Array<T>)
                }
            }
        }
    }
}
