/*
 * Shows a fixed list of log items, one TextView row each, and forwards clicks to an optional
 * Callback. The click lambda captures the item itself at bind time, so it needs no
 * adapter-position check. A rebind replaces the lambda with one for the new item.
 */
package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.LogListBean
import com.sanqihuyu.corplink.R
import unnamed.Callback

/**
 * The account's log entries, one row each (time, module, message). A click hands the entry to
 * the listener.
 */
class AccountLogAdapter(private val items: List<LogListBean.LogItem>) :
    RecyclerView.Adapter<AccountLogAdapter.AccountLogViewHolder>() {
    private var itemClickListener: Callback? = null

    fun setOnItemClickListener(listener: Callback?) {
        itemClickListener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountLogViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_account_log, parent, false)
        // item_account_log must inflate to a TextView root, or this cast throws.
        return AccountLogViewHolder(view as TextView)
    }

    override fun onBindViewHolder(holder: AccountLogViewHolder, position: Int) {
        val item = items[position]
        // The time and module go on the first line and the messages on the second. For example,
        // created_at 10:00, module vpn and messages up give "10:00 vpn", then "up".
        holder.tvLog.text = "${item.created_at} ${item.module}\n${item.messages}"
        holder.itemView.setOnClickListener { onItemClick(this, item, it) }
    }

    class AccountLogViewHolder(val tvLog: TextView) : RecyclerView.ViewHolder(tvLog)

    companion object {
        @JvmStatic
        fun onItemClick(adapter: AccountLogAdapter, item: LogListBean.LogItem, view: View) {
            // With no listener set, the click does nothing.
            adapter.itemClickListener?.onResult(item)
        }
    }
}
