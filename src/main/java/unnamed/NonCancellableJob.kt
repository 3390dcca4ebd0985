// SuspendLambda 是 kotlin 标准库中的 internal 类
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * 始终处于活动状态、无法取消的 Job。
 */
class NonCancellableJob(key: qm) : s0(key), mh0 {

    /**
     * Cancellation requests are ignored, so the job stays active.
     */
    override fun b(e: CancellationException?) {}

    /**
     * Handlers are never invoked; the same d01.a is always returned.
     */
    override fun c(
        onCancelling: Boolean,
        invokeImmediately: Boolean,
        handler: (Throwable?) -> Unit
    ): pu = d01.a

    /**
     * This call is rejected because the job never finishes.
     */
    override fun d(lambda: SuspendLambda): Any? {
        throw UnsupportedOperationException("This job is always active")
    }

    override fun f(child: uh0): yh = d01.a

    override fun getParent(): mh0? = null

    override fun isActive(): Boolean = true

    override fun k(): CancellationException {
        throw IllegalStateException("This job is always active")
    }

    /**
     * Returns false because the job is already active.
     */
    override fun start(): Boolean = false

    override fun toString(): String = "NonCancellable"

    companion object {
        @JvmField
        val INSTANCE = NonCancellableJob(os0.d)
    }
}
