package com.bytedance.topgo.activity.adapter

import androidx.recyclerview.widget.DiffUtil
import com.bytedance.topgo.bean.VpnLocationBean

/** Rows are the same location when their names match; the content when the text they show does. */
class VpnNodeDiffCallback : DiffUtil.ItemCallback<VpnLocationBean>() {
    override fun areItemsTheSame(oldItem: VpnLocationBean, newItem: VpnLocationBean) = oldItem.name == newItem.name

    override fun areContentsTheSame(oldItem: VpnLocationBean, newItem: VpnLocationBean) =
        oldItem.toString() == newItem.toString()
}
