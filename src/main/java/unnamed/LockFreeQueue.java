package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Queue made of a chain of LockFreeQueueCore segments. _cur points at the segment in use, and is
 * moved on by CAS when that segment sends callers to its next one.
 */
public class LockFreeQueue {
    public static final AtomicReferenceFieldUpdater curUpdater = AtomicReferenceFieldUpdater.newUpdater(LockFreeQueue.class, Object.class, "_cur");
    private volatile Object _cur = new LockFreeQueueCore(8, false);

    public final boolean addTask(Runnable runnable) {
        while (true) {
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = curUpdater;
            LockFreeQueueCore core = (LockFreeQueueCore) atomicReferenceFieldUpdater.get(this);
            // addLast result codes as handled here: 0 means added, 1 means advance to the next
            // core and retry, 2 makes addTask return false; any other value loops on the same
            // core.
            int result = core.addLast(runnable);
            if (result == 0) {
                return true;
            }
            if (result != 1) {
                if (result == 2) {
                    return false;
                }
            } else {
                // The current core is full or frozen: move on to the next one and retry.
                LockFreeQueueCore next = core.next();
                // The loop stops once _cur has moved, whether this thread or another moved it, so
                // racing threads never advance twice past one core.
                while (!atomicReferenceFieldUpdater.compareAndSet(this, core, next) && atomicReferenceFieldUpdater.get(this) == core) {
                }
            }
        }
    }

    public final void close() {
        while (true) {
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = curUpdater;
            LockFreeQueueCore core = (LockFreeQueueCore) atomicReferenceFieldUpdater.get(this);
            if (core.close()) {
                return;
            }
            LockFreeQueueCore next = core.next();
            while (!atomicReferenceFieldUpdater.compareAndSet(this, core, next) && atomicReferenceFieldUpdater.get(this) == core) {
            }
        }
    }

    public final int size() {
        LockFreeQueueCore core = (LockFreeQueueCore) curUpdater.get(this);
        core.getClass();
        // Example: tail 5 and head 3 give size 2. The final 30-bit mask keeps the result in range
        // when tail has wrapped below head.
        long state = LockFreeQueueCore.stateUpdater.get(core);
        // Tail index lives in bits 30..59, head index in bits 0..29.
        return (int) ((state & 0xfffffffc0000000L) >> 30) - (int) (0x3fffffffL & state) & 0x3fffffff;
    }

    public final Object removeTask() {
        while (true) {
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = curUpdater;
            LockFreeQueueCore core = (LockFreeQueueCore) atomicReferenceFieldUpdater.get(this);
            Object obj = core.removeFirstOrNull();
            // Any value other than REMOVE_FROZEN, null included, is returned to the caller; only a
            // frozen core makes the loop move on.
            if (obj != LockFreeQueueCore.REMOVE_FROZEN) {
                return obj;
            }
            LockFreeQueueCore n = core.next();
            while (!atomicReferenceFieldUpdater.compareAndSet(this, core, n) && atomicReferenceFieldUpdater.get(this) == core) {
            }
        }
    }
}
