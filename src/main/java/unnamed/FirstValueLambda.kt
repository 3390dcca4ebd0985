/*
 * A two-argument function object that returns its first argument and ignores the second.
 */
package unnamed

object FirstValueLambda : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?):Any? = p1
}
