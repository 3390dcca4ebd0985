package unnamed

/** The key a list is sorted by (IndexedComparator): null keys come first. */
fun interface CompareCallback {
    fun key(item: Any?): Comparable<*>?
}
