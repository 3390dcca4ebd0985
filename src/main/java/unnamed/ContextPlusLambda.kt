package unnamed

import kotlin.jvm.internal.Lambda

// Folds one element into a context: (context, element) -> context + element.
class ContextPlusLambda : Lambda<Any?>(2), SuspendFunction2 {

    override fun invoke(first: Any?, second: Any?): Any? {
        // The untyped entry casts and delegates; arguments of other types throw
        // ClassCastException.
        return invoke(first as CoroutineContextBase, second as CoroutineElement)
    }

    fun invoke(context: CoroutineContextBase, element: CoroutineElement): CoroutineContextBase {
        return context.plus(element)
    }

    /**
     * The lambda holds no state, so one shared instance serves every caller.
     */
    companion object {
        @JvmField
        val INSTANCE = ContextPlusLambda()
    }
}
