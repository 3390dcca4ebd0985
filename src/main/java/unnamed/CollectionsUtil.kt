package unnamed

/** Averages of the diagnosis' measurements. */
object CollectionsUtil {
    /** The mean of the values; NaN for none (whose toLong() is 0). */
    @JvmStatic
    fun average(values: List<Long>): Double = values.average()
}
