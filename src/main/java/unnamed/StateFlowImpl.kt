package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Stores null as the NULL sentinel so the state is never null. It hands out one StateFlowSlot per
 * running collector.
 */
class StateFlowImpl<T>(initialState: Any) : AbstractSharedFlow<StateFlowSlot>(), MutableStateFlow<Any?>, Flow<Any?>, FusibleFlow<Any?> {

    // Read and written only through STATE_UPDATER
    @Volatile
    private var _state: Any = initialState // T | NULL

    // Even while idle, odd while collectors are being notified of an update
    @JvmField
    var version: Int = 0

    companion object {
        @JvmField
        val STATE_UPDATER: AtomicReferenceFieldUpdater<StateFlowImpl<*>, Any> =
            AtomicReferenceFieldUpdater.newUpdater(StateFlowImpl::class.java, Any::class.java, "_state")
    }

    /**
     * Emits the current state first, then each distinct later state. Equal states in a row are
     * emitted only once.
     */
    override suspend fun collect(collector: FlowCollector<Any?>): Nothing {
        val slot = allocateSlot()
        try {
            val collectorJob = coroutineContext[Job]
            var oldState: Any? = null
            while (true) {
                val newState = STATE_UPDATER.get(this)
                // Checked on every pass, so a cancelled collector stops before emitting again.
                if (collectorJob != null && !collectorJob.isActive) throw collectorJob.getCancellationException()
                // A null oldState marks the first pass, so the initial state is always emitted.
                if (oldState == null || oldState != newState) {
                    collector.emit(if (newState === NULL) null else newState) // NULL => null
                    oldState = newState
                }
                // A pending signal means the state changed meanwhile, so emit again right away
                if (slot._state.getAndSet(NONE) === PENDING) continue
                // Parks until setValue either resumes the stored continuation or leaves PENDING in
                // the slot.
                suspendCancellableCoroutine<Unit> { cont ->
                    while (true) {
                        // The CAS only succeeds while the slot is still NONE. Otherwise setValue
                        // got there first, so resume at once rather than wait.
                        if (slot._state.compareAndSet(NONE, cont)) break
                        // signalled before the continuation was installed
                        if (slot._state.value !== NONE) {
                            cont.resume(Unit)
                            break
                        }
                    }
                }
            }
        } finally {
            // Runs on cancellation as well, giving the slot back for reuse.
            freeSlot(slot)
        }
    }

    /**
     * Allocates stateflow slot.
     */
    private fun allocateSlot(): StateFlowSlot {
        synchronized(this) {
            var slots = this.slots
            // Starts with 2 slots and doubles when every slot is taken, e.g. a third collector
            // grows the array from 2 to 4.
            if (slots == null) slots = arrayOfNulls<StateFlowSlot>(2).also { this.slots = it }
            else if (nCollectors >= slots.size) slots = slots.copyOf(2 * slots.size).also { this.slots = it }
            // The search resumes after the last slot handed out and wraps to 0. A null _state
            // marks a slot as free.
            var cur = nextIndex
            while (true) {
                val slot = slots[cur] ?: StateFlowSlot().also { slots[cur] = it }
                if (++cur >= slots.size) cur = 0 // wrap around
                // take the first slot that is not in use
                if (slot._state.value == null) {
                    slot._state.value = NONE
                    nCollectors++
                    nextIndex = cur // where the next search starts
                    return slot
                }
            }
        }
    }

    fun setValue(value: Any?) {
        var value = value
        // Null is stored as NULL, so equality below compares against the sentinel.
        if (value == null) value = NULL
        var curSequence = 0
        var curSlots: Array<StateFlowSlot?>? = null
        synchronized(this) {
            // Equal values are compared with equals, so they neither replace the state nor notify.
            if (STATE_UPDATER.get(this) == value) return // Don't do anything if the state is the same.
            STATE_UPDATER.set(this, value)
            curSequence = version
            // An odd version means another caller is already notifying. Adding 2 keeps it odd but
            // changes it, e.g. 1 to 3, so that caller loops once more.
            if (curSequence and 1 != 0) {
                // Update is in progress: the running notification loop will see the new version
                version = curSequence + 2
                return // just set state, pending update will notify
            }
            curSequence++
            version = curSequence // make it odd (update is in progress now)
            curSlots = slots
        }
        // update is in progress --> notify waiters
        while (true) {
            val slotsToNotify = curSlots
            if (slotsToNotify != null) {
                for (slot in slotsToNotify) {
                    if (slot == null) continue
                    while (true) {
                        val state = slot._state.value
                        if (state == null) break // free slot
                        if (state === PENDING) break // already signalled
                        if (state === NONE) {
                            // collector is running: leave it a pending signal
                            if (slot._state.compareAndSet(state, PENDING)) break
                        } else if (slot._state.compareAndSet(state, NONE)) {
                            // collector is suspended: resume it
                            @Suppress("UNCHECKED_CAST")
                            (state as CancellableContinuation<Unit>).resume(Unit)
                            break
                        }
                    }
                }
            }
            synchronized(this) {
                // An unchanged version means no update arrived during the pass, e.g. 1 becomes 2.
                // Otherwise the pass repeats with the newer slots.
                if (version == curSequence) {
                    version = curSequence + 1 // no updates meanwhile, back to even
                    return
                }
                // more updates came in, notify again
                curSequence = version
                curSlots = slots
            }
        }
    }

    override val value: Any?
        get() {
            val state = STATE_UPDATER.get(this)
            // Maps the NULL sentinel back to null for readers.
            return if (state === NULL) null else state
        }

    override suspend fun emit(value: Any?) {
        setValue(value)
    }

    override fun fuse(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): Flow<Any?> {
        return fuseStateFlow(context, capacity, onBufferOverflow)
    }
}
