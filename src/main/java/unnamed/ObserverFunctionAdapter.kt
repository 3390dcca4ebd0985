/*
 * Wraps a function as a lifecycle Observer and forwards each change to it. Equality and hash code
 * follow the wrapped function, so two adapters around the same function count as one observer.
 */
package unnamed

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ObserverFunctionAdapter(val kind: Int, function: Function1<Any?, Any?>) : Observer<Any?>, FunctionAdapter {
    val delegate: Function1<Any?, Any?> = function

    override fun equals(other: Any?): Boolean {
        var isEqual = false
        if (other !is Observer<*>) {
        } else {
            // Any other Observer that is a FunctionAdapter with an equal delegate is equal,
            // whatever its class.
            isEqual = other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
        }
        return isEqual
    }

    override fun getFunctionDelegate(): Function<*> {
        return delegate
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun onChanged(value: Any?) {
        delegate.invoke(value)
    }
}
