package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * A job that can be started, cancelled and joined, and that takes child jobs through attachChild.
 */
interface CoroutineJob : CoroutineElement {

    fun attachChild(child: JobState): ChildHandle

    fun cancelJob(cause: CancellationException)

    fun joinSuspend(continuation: SuspendLambda): Any?

    fun getCancellationException(): CancellationException

    fun start(): Boolean

    fun registerHandler(
        onCancelling: Boolean,
        invokeImmediately: Boolean,
        handler: SingleArgFunction
    ): Disposable

    fun isActive(): Boolean

    fun getParent(): CoroutineJob?
}
