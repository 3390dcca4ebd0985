package unnamed

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionReferenceImpl

class ObserverFunctionAdapter(val kind: Int, function: SingleArgFunction) : Observer<Any?>, FunctionDelegateHolder {
    val delegate: FunctionReferenceImpl = function as FunctionReferenceImpl

    /**
     * Two adapters are equal when they wrap equal function references, so an adapter built later
     * around the same function matches the one already registered.
     */
    override fun equals(other: Any?): Boolean {
        var tmp = false
        if (other !is Observer<*>) {
        } else {
            tmp = other is FunctionDelegateHolder && getFunctionDelegate() == other.getFunctionDelegate()
        }
        return tmp
    }

    override fun getFunctionDelegate(): FunctionDelegate {
        return delegate
    }

    /**
     * Hashes the wrapped function reference so it stays consistent with equals.
     */
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun onChanged(value: Any?) {
        (delegate as SingleArgFunction).invoke(value)
    }
}
