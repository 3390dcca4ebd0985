package unnamed

/** Kind 5: orders traceroute lines ("N. host ...") by their hop number N. */
class LineComparator(private val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = hop(a).compareTo(hop(b))

    private fun hop(line: Any?): Int = line.toString().substringBefore('.').trim().toIntOrNull() ?: Int.MAX_VALUE
}
