/*
 * Feeds UnitDetailBean names to a spinner. getView builds the closed spinner from one layout and
 * sets its background according to isInputError. getDropDownView builds the list rows from a
 * second layout. Both methods reuse views by keeping an UnitSpinnerViewHolder in the view's tag
 * and reading the unit for a position from unitDatas.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.bytedance.topgo.bean.UnitDetailBean
import com.sanqihuyu.corplink.R

class UnitSpinnerAdapter : BaseAdapter() {
    /**
     * Positions index straight into this list, so an index outside its size throws.
     */
    var unitDatas = emptyList<UnitDetailBean>()
    /**
     * Only the closed spinner view reads this flag, and it does so on each getView call, so a
     * change shows once that view is redrawn.
     */
    var isInputError = false


    override fun getCount(): Int = unitDatas.size

    override fun getItem(position: Int): Any? = unitDatas[position]

    /**
     * The id is simply the position, so ids are not stable when the list is replaced.
     */
    override fun getItemId(position: Int): Long= position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: UnitSpinnerViewHolder
        val view: View
        if (convertView == null) {
            view = LayoutInflaterUtil.inflate(
                parent,
                R.layout.layout_login_v2_unit_spinner,
                parent,
                false
            )
            viewHolder = UnitSpinnerViewHolder(this, view)
            view.tag = viewHolder
        } else {
            view = convertView
            // This assumes any recycled view was built here and carries a holder tag; a view
            // without one fails the cast.
            viewHolder = convertView.tag as UnitSpinnerViewHolder
        }

        if (isInputError) {
            view.setBackgroundResource(R.drawable.bg_login_v2_input_selected)
        } else {
            view.setBackgroundResource(R.drawable.bg_login_v2_input_normal)
        }

        // The holder was created with this adapter, so this reads the current unitDatas.
        val unitData = viewHolder.adapter.unitDatas[position]
        viewHolder.text?.text=unitData.unitName

        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: UnitSpinnerViewHolder
        val view: View
        // Unlike getView, a recycled row without a tag is replaced by a newly inflated row rather
        // than failing the cast.
        if (convertView != null && convertView.tag != null) {
            view = convertView
            holder = convertView.tag as UnitSpinnerViewHolder
        } else {
            view = LayoutInflaterUtil.inflate(
                parent,
                R.layout.layout_login_v2_unit_spinner_item,
                parent,
                false
            )
            holder = UnitSpinnerViewHolder(this, view)
            view.tag = holder
        }

        val unitData = holder.adapter.unitDatas[position]
        holder.text?.text=unitData.unitName
        return view
    }
}
