package unnamed

/**
 * Builds a PairEntry from a key and a value. Both may be null.
 */
object PairEntryFactory : (Any?, Any?) -> Map.Entry<Any?, Any?> {
    override fun invoke(p1: Any?,p2: Any?): Map.Entry<Any?, Any?> = PairEntry(p1, p2)
}
