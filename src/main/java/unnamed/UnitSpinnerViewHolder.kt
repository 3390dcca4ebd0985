package unnamed

import android.view.View
import android.widget.TextView
import com.sanqihuyu.corplink.R

/** A row of the organisation unit spinner (UnitSpinnerAdapter): the unit's name. */
class UnitSpinnerViewHolder(val adapter: UnitSpinnerAdapter, view: View) {
    val text: TextView? = view.findViewById(R.id.tv_unit_name)
}
