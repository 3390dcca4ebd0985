package unnamed

import java.util.Calendar

/**
 * The month pages of a date picker from minDate to maxDate: the shown year and month, the days
 * that can be chosen on it, and the chosen day (0 for none). Month indices run on past 11 into
 * the year after startYear.
 */
class MonthPicker(val minDate: Calendar, val maxDate: Calendar, initial: Calendar) {
    val tag = "MonthPicker"
    val startYear = minDate.get(Calendar.YEAR)
    val startMonth = minDate.get(Calendar.MONTH)
    val endMonth = maxDate.get(Calendar.MONTH) + 12 * (maxDate.get(Calendar.YEAR) - startYear)
    var currentYear = startYear
    var currentMonth = startMonth
    val initialYear = initial.get(Calendar.YEAR)
    val initialDay = initial.get(Calendar.DAY_OF_MONTH)
    val selectedYear get() = currentYear
    var rangeStart: Calendar = minDate
    var rangeEnd: Calendar = maxDate
    var selectedDay = 0
    /** Told when the shown month changed. */
    var onRefresh: (() -> Unit)? = null

    fun setDateRange(start: Calendar, end: Calendar) {
        rangeStart = start
        rangeEnd = end
    }

    fun selectDay(day: Int) {
        selectedDay = day
    }

    fun refresh() {
        onRefresh?.invoke()
    }
}
