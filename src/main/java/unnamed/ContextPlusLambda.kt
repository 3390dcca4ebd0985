/*
 * Singleton two-argument function that adds a coroutine context element to a context, so it can
 * serve as the operation of a fold over context elements.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda

// Folds one element into a context: (context, element) -> context + element.
class ContextPlusLambda : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    /**
     * The untyped entry casts both arguments before delegating, so arguments of any other type
     * throw ClassCastException.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        return invoke(first as CoroutineContext, second as CoroutineContext.Element)
    }

    fun invoke(context: CoroutineContext, element: CoroutineContext.Element): CoroutineContext {
        return context.plus(element)
    }

    companion object {
        @JvmField
        val INSTANCE = ContextPlusLambda()
    }
}
