package unnamed

/** List helpers of the traceroute output. */
object CollectionHelper {
    fun <T> sortWith(list: MutableList<T>, comparator: Comparator<in T>) {
        list.sortWith(comparator)
    }
}
