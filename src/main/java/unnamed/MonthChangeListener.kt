package unnamed

/** Told the page index of the month a month picker now shows. */
interface MonthChangeListener {
    fun onMonthChanged(i: Int)
}
