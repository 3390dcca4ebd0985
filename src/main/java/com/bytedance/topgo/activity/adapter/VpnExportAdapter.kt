/*
 * Lists a fixed set of exports and keeps one choice in currentExport, which starts null so no row
 * is selected. Binding marks a row as selected by comparing the object itself, and a click stores
 * the new choice and redraws every row.
 */
package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.VpnExportInfoBean
import com.sanqihuyu.corplink.R

/**
 * The exports of a cloud VPN node to pick from. A click marks the row as [currentExport], which the
 * VPN settings page reads when the choice is confirmed.
 */
class VpnExportAdapter(private val exports: List<VpnExportInfoBean>) :
    RecyclerView.Adapter<VpnExportAdapter.VpnExportViewHolder>() {
    var currentExport: VpnExportInfoBean? = null

    override fun getItemCount(): Int = exports.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VpnExportViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vpn_export, parent, false)
        return VpnExportViewHolder(view as TextView)
    }

    override fun onBindViewHolder(holder: VpnExportViewHolder, position: Int) {
        val export = exports[position]
        holder.tvName.text = export.name
        // This is an identity check: an export that is equal but a different object from
        // currentExport stays unmarked.
        holder.tvName.isSelected = export === currentExport
        holder.itemView.setOnClickListener { VpnExportViewHolder.onItemClick(holder, this, it) }
    }

    class VpnExportViewHolder(val tvName: TextView) : RecyclerView.ViewHolder(tvName) {
        companion object {
            @JvmStatic
            fun onItemClick(holder: VpnExportViewHolder, adapter: VpnExportAdapter, view: View) {
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                adapter.currentExport = adapter.exports[position]
                // Rebinding every row clears the old row's selected state along with marking the
                // new one.
                adapter.notifyDataSetChanged()
            }
        }
    }
}
