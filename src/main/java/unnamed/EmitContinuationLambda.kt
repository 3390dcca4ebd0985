package unnamed

// Forwards every received value to the downstream collector.
class EmitContinuationLambda(private val downstream: FloatingActionButtonDelegate<Any?>) : suspend (Any?) -> Unit {
    override suspend fun invoke(value: Any?) {
        downstream.emit(value)
    }
}
