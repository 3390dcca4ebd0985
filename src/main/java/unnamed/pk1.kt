package unnamed

/**
 * Applies source.c to each element of source.b as it is read.
 */
class pk1(val source: ks) : Iterator<Any?> {
    val iterator = (source.b as qb1).iterator()

    override fun hasNext() = iterator.hasNext()

    override fun next(): Any? {
        return (source.c as (Any?) -> Any?)(iterator.next())
    }
}
