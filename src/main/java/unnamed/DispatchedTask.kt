package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutinesInternalError
import kotlinx.coroutines.Job
import kotlinx.coroutines.handleCoroutineException

/**
 * Runnable that resumes a continuation on its dispatcher. Subclasses supply the delegate, the
 * stored state, and the cleanup done on cancellation.
 */
abstract class DispatchedTask<T>(
    @JvmField var resumeMode: Int
) : Task(0L, NonBlockingContext) {
    abstract fun getDelegate(): Continuation<T>

    @Suppress("UNCHECKED_CAST")
    open fun getSuccessfulResult(state: Any?): T =
        state as T

    abstract fun cancelResult(state: Any?, cause: CancellationException)

    abstract fun takeState(): Any?

    open fun exceptionalResult(state: Any?): Throwable? =
        (state as? CompletedExceptionally)?.cause

    /**
     * Reports failures from the resume machinery or from afterTask to the coroutine's exception
     * handler. If both occur, the afterTask error is attached as suppressed.
     */
    fun handleFatalException(exception: Throwable?, finallyException: Throwable?) {
        if (exception == null && finallyException == null) return
        if (exception != null && finallyException != null) {
            exception.addSuppressed(finallyException)
        }
        val cause = exception ?: finallyException
        val reason = CoroutinesInternalError(
            "Fatal exception in coroutines machinery for $this. " +
                "Please read KDoc to 'handleFatalException' method and report this incident to maintainers",
            cause!!
        )
        handleCoroutineException(getDelegate().context, reason)
    }

    final override fun run() {
        val taskContext = this.taskContext
        var fatalException: Throwable? = null
        try {
            val delegate = getDelegate() as DispatchedContinuation<T>
            val continuation = delegate.continuation
            // Install the continuation's thread context for the duration of the resume
            val continuationContext = continuation.context
            // Thread-context elements are installed for the resume and restored in finally, so
            // they do not leak into the next task on this thread.
            val oldValue = updateThreadContext(continuationContext, delegate.countOrElement)
            val undispatchedCompletion = if (oldValue !== NO_THREAD_ELEMENTS) {
                continuation.updateUndispatchedCompletion(continuationContext, oldValue)
            } else {
                null
            }
            try {
                val context = continuation.context
                val state = takeState()
                val exception = exceptionalResult(state)
                // Only cancellable modes (1 and 2) check the job before resuming
                val job = if (exception == null && (resumeMode == 1 || resumeMode == 2)) context[Job] else null

                // If the job was cancelled after dispatch, the continuation gets the
                // CancellationException instead of the stored result. cancelResult lets the
                // subclass release that state first.
                if (job != null && !job.isActive) {
                    val cause = job.getCancellationException()
                    cancelResult(state, cause)
                    continuation.resumeWithException(cause)
                } else {
                    if (exception != null) {
                        continuation.resumeWithException(exception)
                    } else {
                        continuation.resume(getSuccessfulResult(state))
                    }
                }
            } finally {
                // When an undispatched completion holds the context, its clearThreadContext
                // decides whether to restore now.
                if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                    restoreThreadContext(continuationContext, oldValue)
                }
            }
        } catch (e: Throwable) {
            fatalException = e
        } finally {
            // afterTask always runs, even after a fatal error. Its own failure is captured rather
            // than thrown.
            val result = runCatching { taskContext.afterTask() }
            handleFatalException(fatalException, result.exceptionOrNull())
        }
    }
}
