package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Holds emit's suspended state. Each resume stores the result and re-enters emit with this
 * continuation.
 */
class EmitContinuation(
    private val owner: EmitSource,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var label = 0
    var result: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // the sign bit tells emit that it is being resumed
        label = label or Int.MIN_VALUE
        return owner.emit(null, this@EmitContinuation)
    }
}
