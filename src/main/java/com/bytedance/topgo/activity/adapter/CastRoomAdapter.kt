/*
 * Lists the rooms of one building and marks the selected room by id rather than by position.
 * Because of this, the mark follows the room through updateData calls and disappears when the new
 * list has no room with that id. A click goes through the holder's static onItemClick. It reads
 * the room at the holder's current position, makes it selectedRoom (redrawing every row), and then
 * passes it to the listener.
 */
package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.CastRoomBean
import com.sanqihuyu.corplink.R
import unnamed.Callback

/**
 * The rooms of one building in the cast room picker. The selected room (matched by id) is marked;
 * a click selects it and hands the CastRoomBean to the listener.
 */
class CastRoomAdapter : RecyclerView.Adapter<CastRoomAdapter.CastRoomViewHolder>() {
    private val data = ArrayList<CastRoomBean>()
    /** The marked room: the one given, else the last clicked. */
    var selectedRoom: CastRoomBean? = null
        private set
    private var itemClickListener: Callback? = null

    fun setOnItemClickListener(listener: Callback?) {
        itemClickListener = listener
    }

    fun updateData(list: ArrayList<CastRoomBean>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * A caller can also set the selection directly, including null to clear every mark.
     */
    fun updateSelectedRoom(room: CastRoomBean?) {
        selectedRoom = room
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CastRoomViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cast_location, parent, false)
        return CastRoomViewHolder(view as TextView)
    }

    override fun onBindViewHolder(holder: CastRoomViewHolder, position: Int) {
        val room = data[position]
        holder.tvName.text = room.roomStr
        // Without the null check, a null selection would compare null with room.id and mark any
        // room whose id is null.
        holder.tvName.isSelected = selectedRoom != null && selectedRoom?.id == room.id
        holder.itemView.setOnClickListener { CastRoomViewHolder.onItemClick(this, holder, it) }
    }

    class CastRoomViewHolder(val tvName: TextView) : RecyclerView.ViewHolder(tvName) {
        companion object {
            @JvmStatic
            fun onItemClick(adapter: CastRoomAdapter, holder: CastRoomViewHolder, view: View) {
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                // The room is read from the current list at click time, so a click after
                // updateData gets the room now shown in that row.
                val room = adapter.data[position]
                adapter.updateSelectedRoom(room)
                adapter.itemClickListener?.onResult(room)
            }
        }
    }
}
