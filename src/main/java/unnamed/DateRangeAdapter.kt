/*
 * Presents the days between startDate and endDate as labels combining a day number, a localized
 * day word and the formatted date.
 */
package unnamed

import com.bytedance.topgo.TopGoApplication
import com.sanqihuyu.corplink.R

import java.util.Calendar

class DateRangeAdapter(
    val startDate: Calendar,
    val endDate: Calendar,
) : CountedItemSource {
    /**
     * Counts by day-of-month only and includes both ends, so a start on day 3 and an end on day 7
     * give 5 items.
     */
    override fun getItemCount(): Int {
        val minDay = startDate.get(Calendar.DAY_OF_MONTH)
        return endDate.get(Calendar.DAY_OF_MONTH) - minDay + 1
    }

    override fun getItem(position: Int): String {
        val minDay = startDate.get(Calendar.DAY_OF_MONTH)
        val cal = startDate.clone() as Calendar
        cal.add(Calendar.DAY_OF_MONTH, position)
        return (minDay + position).toString() +
                TopGoApplication.instance.getString(R.string.guest_wifi_label_day) +
                ActivityUtils.formatDate(cal)
    }
}
