package unnamed

import kotlin.jvm.internal.Lambda

/**
 * Clears the owner of the slot and then releases the slot.
 */
internal class CancelCallback(
    private val slot: CancellableSlot,
    private val owner: SlotOwner
) : Lambda<Unit>(1), Function1<Throwable?, Unit> {
    /**
     * The owner is cleared first, so release sees the slot without an owner; the throwable is
     * ignored.
     */
    override fun invoke(e: Throwable?) {
        CancellableSlot.ownerUpdater.set(slot, null)
        slot.release(null)
    }
}
