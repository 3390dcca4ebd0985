package unnamed

private class CancellableResumeHandler(private val continuation: CancellableContinuation<*>) : CompletionHandler() {
    override fun invoke(e: Throwable?) {
        val cause = continuation.getCancellationCause(job)
        if (continuation.isReusable()) {
            val delegate = continuation.delegate as DispatchedContinuation<*>
            // Store the cause while the slot is claimed; otherwise clear the reusable state
            while (true) {
                val state = DispatchedContinuation.reusableStateUpdater.get(delegate)
                // While the slot is claimed, the cause is stored by CAS instead of cancelling now;
                // the loop retries if the state changed in between.
                if (state == CommonUtils.CLAIMED_MARKER) {
                    if (DispatchedContinuation.reusableStateUpdater.compareAndSet(delegate, CommonUtils.CLAIMED_MARKER, cause)) {
                        return
                    }
                    continue
                }
                // A stored Throwable means a cause is already recorded, so nothing more is done.
                if (state is Throwable) {
                    return
                }
                // Any other state is cleared to null, and cancellation then proceeds below.
                if (DispatchedContinuation.reusableStateUpdater.compareAndSet(delegate, state, null)) {
                    break
                }
            }
        }
        continuation.cancel(cause)
        // Only non-reusable continuations are detached from their parent.
        if (!continuation.isReusable()) {
            continuation.detachChild()
        }
    }
}
