/*
 * Shows each guest account as a single-choice row: the account and the mobile joined by two
 * spaces, with any null part left out. The choice lives in chosenItem and is compared by identity.
 * Only the very object taken from the list is checked, not an equal copy set from outside. A click
 * through the holder's static onItemClick sets chosenItem and redraws every row, so the previous
 * choice loses its check.
 */
package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.WifiScanResultBean

/**
 * The guest accounts a scanned guest token may be authorised with, one checkable row each; a click
 * makes that row the chosen one.
 */
class GuestWifiAccountAdapter(private val accounts: List<WifiScanResultBean.WifiAccount>) :
    RecyclerView.Adapter<GuestWifiAccountAdapter.GuestAccountViewHolder>() {
    /**
     * Public and settable. Null means no row is checked, which is the case until the first click.
     */
    var chosenItem: WifiScanResultBean.WifiAccount? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuestAccountViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_single_choice, parent, false)
        return GuestAccountViewHolder(view as CheckedTextView)
    }

    override fun onBindViewHolder(holder: GuestAccountViewHolder, position: Int) {
        val account = accounts[position]
        holder.textView.text = listOfNotNull(account.account, account.mobile).joinToString("  ")
        // The comparison is by reference (===), so an equal but separate account object is not
        // checked.
        holder.textView.isChecked = account === chosenItem
        holder.itemView.setOnClickListener { GuestAccountViewHolder.onItemClick(holder, this, it) }
    }

    override fun getItemCount() = accounts.size

    class GuestAccountViewHolder(val textView: CheckedTextView) : RecyclerView.ViewHolder(textView) {
        companion object {
            @JvmStatic
            fun onItemClick(holder: GuestAccountViewHolder, adapter: GuestWifiAccountAdapter, view: View) {
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                adapter.chosenItem = adapter.accounts[position]
                // Every row is redrawn, not just two, because the previously checked row's
                // position is not kept.
                adapter.notifyDataSetChanged()
            }
        }
    }
}
