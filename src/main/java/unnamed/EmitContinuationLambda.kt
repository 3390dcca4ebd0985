package unnamed

import kotlinx.coroutines.flow.FlowCollector

// Forwards every received value to the downstream collector.
class EmitContinuationLambda(private val downstream: FlowCollector<Any?>) : suspend (Any?) -> Unit {
    override suspend fun invoke(value: Any?) {
        downstream.emit(value)
    }
}
