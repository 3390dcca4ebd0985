/*
 * Binds each AboutItemBean to a row whose root view is a single TextView showing its content. The
 * bound item is stored on the view holder, so a click needs no position lookup. Clicks go through
 * the holder's static onItemClick to the Callback set last, and nothing happens while none is set.
 */
package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.AboutItemBean
import com.sanqihuyu.corplink.R
import unnamed.Callback

/**
 * The rows of the about screen. A click hands the row's AboutItemBean to the listener.
 */
class AboutAdapter(private val items: List<AboutItemBean>) : RecyclerView.Adapter<AboutAdapter.AboutViewHolder>() {
    private var itemClickListener: Callback? = null

    fun setOnItemClickListener(listener: Callback?) {
        itemClickListener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AboutViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_about, parent, false)
        // The item_about layout's root must itself be a TextView, or this cast throws.
        return AboutViewHolder(view as TextView)
    }

    override fun onBindViewHolder(holder: AboutViewHolder, position: Int) {
        // Set at every bind, so after recycling a click reads the item this holder now shows, not
        // an earlier one.
        holder.item = items[position]
        holder.tvContent.text = items[position].content
        holder.itemView.setOnClickListener { AboutViewHolder.onItemClick(holder, this, it) }
    }

    class AboutViewHolder(val tvContent: TextView) : RecyclerView.ViewHolder(tvContent) {
        var item: AboutItemBean? = null

        companion object {
            @JvmStatic
            fun onItemClick(holder: AboutViewHolder, adapter: AboutAdapter, view: View) {
                // A holder that was never bound has no item, and its click is dropped.
                val item = holder.item ?: return
                adapter.itemClickListener?.onResult(item)
            }
        }
    }
}
