/*
 * Base type whose subclasses supply a suspending invoke over untyped values.
 */
package unnamed

abstract class SuspendInvoker {
    public abstract suspend fun invoke(value: Any?): Any?
}
