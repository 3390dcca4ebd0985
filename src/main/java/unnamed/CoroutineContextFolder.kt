/*
 * Folding function for a CoroutineContext: each step returns the accumulator plus the next
 * element, so a fold rebuilds a context where an element with an existing key replaces the earlier
 * one.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

// Adds each folded element to the accumulated context
class CoroutineContextFolder(
    private val leftoverContext: Ref.ObjectRef<CoroutineContext>,
    private val isNewCoroutine: Boolean
) : Lambda<CoroutineContext>(2), Function2<CoroutineContext, CoroutineContext.Element, CoroutineContext> {
    override fun invoke(acc: CoroutineContext, element: CoroutineContext.Element): CoroutineContext {
        return acc.plus(element)
    }
}
