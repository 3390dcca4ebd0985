/*
 * Keeps its own copy of the building list and a selected index that starts at 0, so the first row
 * is marked until another is chosen. updateData and updateSelectPosition each redraw every row. A
 * click goes through the holder's static onItemClick, which moves the selection first and then
 * passes the position to the listener, so the listener already sees the new row marked.
 */
package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.CastBuildingBean
import com.sanqihuyu.corplink.R
import unnamed.Callback

/**
 * The buildings of the cast room picker. The selected row is marked; a click selects it and hands
 * its position to the listener.
 */
class CastBuildingAdapter : RecyclerView.Adapter<CastBuildingAdapter.CastBuildingViewHolder>() {
    private val data = ArrayList<CastBuildingBean>()
    /**
     * This is an index, not a building. updateData leaves it unchanged, so after a new list it
     * marks whichever building is now at that row, or no row if the list is shorter.
     */
    private var selectPosition = 0
    private var itemClickListener: Callback? = null

    fun setOnItemClickListener(listener: Callback?) {
        itemClickListener = listener
    }

    fun updateData(list: ArrayList<CastBuildingBean>) {
        // Clears and refills the adapter's own list, so later changes to the caller's list do not
        // reach it.
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun updateSelectPosition(position: Int) {
        selectPosition = position
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CastBuildingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cast_location, parent, false)
        return CastBuildingViewHolder(view as TextView)
    }

    override fun onBindViewHolder(holder: CastBuildingViewHolder, position: Int) {
        holder.tvName.text = data[position].buildingStr
        holder.tvName.isSelected = position == selectPosition
        holder.itemView.setOnClickListener { CastBuildingViewHolder.onItemClick(this, holder, it) }
    }

    class CastBuildingViewHolder(val tvName: TextView) : RecyclerView.ViewHolder(tvName) {
        companion object {
            @JvmStatic
            fun onItemClick(adapter: CastBuildingAdapter, holder: CastBuildingViewHolder, view: View) {
                // A holder with no current position, such as one being removed or waiting on a
                // full redraw, gets NO_POSITION, and its click is ignored.
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                adapter.updateSelectPosition(position)
                adapter.itemClickListener?.onResult(position)
            }
        }
    }
}
