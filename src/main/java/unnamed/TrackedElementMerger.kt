/*
 * Fold step that keeps the first ThreadContextElement met: a non-null accumulator wins, otherwise
 * the element itself if it is one.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

object TrackedElementMerger : (ThreadContextElement<*>?, CoroutineContext.Element) -> ThreadContextElement<*>? {
    override fun invoke(forward: ThreadContextElement<*>?, receiver: CoroutineContext.Element): ThreadContextElement<*>? {
        return forward ?: receiver as? ThreadContextElement<*>
    }
}
