/*
 * A no-argument function object whose every call returns null.
 */
package unnamed

object NullVoidLambda : () -> Void? {
    override fun invoke(): Void? {
        return null
    }
}
