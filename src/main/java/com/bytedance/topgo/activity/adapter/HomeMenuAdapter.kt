/*
 * Feeds the drawer's rows from submitted lists and diffs them with DIFF. Each row shows an icon
 * resource, a title and a dot that appears only when the item is highlighted. A click goes through
 * the holder's companion onItemClick, which looks up the item in currentList at the moment of the
 * click.
 */
package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.HomeMenuItem
import com.sanqihuyu.corplink.R
import unnamed.Callback

/**
 * The side drawer's entries. A click hands the item's id to the listener.
 */
class HomeMenuAdapter : ListAdapter<HomeMenuItem, HomeMenuAdapter.HomeMenViewHolder>(DIFF) {
    /**
     * Can be set directly or through setOnItemClickedListener; while it is null, clicks are
     * ignored.
     */
    var itemClickedListener: Callback? = null

    fun setOnItemClickedListener(listener: Callback?) {
        itemClickedListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeMenViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_menu, parent, false)
        return HomeMenViewHolder(view)
    }

    override fun onBindViewHolder(holder: HomeMenViewHolder, position: Int) {
        val item = getItem(position)
        holder.ivIcon.setImageResource(item.iconRes)
        holder.tvTitle.text = item.title
        holder.vDot.visibility = if (item.highlight) View.VISIBLE else View.GONE
        // The lambda captures the holder, not position, so a row that moves after binding still
        // reports the item it shows when clicked.
        holder.itemView.setOnClickListener { HomeMenViewHolder.onItemClick(holder, this, it) }
    }

    class HomeMenViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon: ImageView = view.findViewById(R.id.iv_icon)
        val tvTitle: TextView = view.findViewById(R.id.tv_title)
        val vDot: View = view.findViewById(R.id.v_dot)

        companion object {
            @JvmStatic
            fun onItemClick(holder: HomeMenViewHolder, adapter: HomeMenuAdapter, view: View) {
                val position = holder.bindingAdapterPosition
                // A row that is no longer tied to an adapter position, such as one being removed,
                // drops the click.
                if (position == RecyclerView.NO_POSITION) return
                // currentList is the list the adapter shows, so the same position picks the
                // clicked item.
                adapter.itemClickedListener?.onResult(adapter.currentList[position].id)
            }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<HomeMenuItem>() {
            // Matching ids mean the same entry, so a changed title or dot is redrawn in place
            // rather than removed and inserted; the contents check relies on HomeMenuItem's
            // equals.
            override fun areItemsTheSame(oldItem: HomeMenuItem, newItem: HomeMenuItem) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: HomeMenuItem, newItem: HomeMenuItem) = oldItem == newItem
        }
    }
}
