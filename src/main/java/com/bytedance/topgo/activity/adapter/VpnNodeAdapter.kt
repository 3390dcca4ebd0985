/*
 * Shows VPN locations as selectable rows and redraws every row whenever the selection or the
 * export state changes. A row click stores that item's name in currentNode and refreshes the whole
 * list. bind then compares each item's name with currentNode to draw the selection mark, shows
 * either the dedicated label or a colour-coded delay, and loads the node icon. For the selected
 * cloud node, when exports exist, it shows an export entry whose tap passes mCurrentVpnExport to
 * the listener set through setOnSelectExportListener. updateVpnExport sets that export state from
 * outside the adapter.
 */
package com.bytedance.topgo.activity.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.vpn.VpnLocationCacheManager
import com.bytedance.topgo.bean.VpnExportInfoBean
import com.bytedance.topgo.bean.VpnLocationBean
import com.sanqihuyu.corplink.R

import unnamed.ValueConsumer
import com.bumptech.glide.Glide
import unnamed.ItemVpnNodeBinding
import unnamed.LayoutInflaterUtil

class VpnNodeAdapter :
    ListAdapter<VpnLocationBean, RecyclerView.ViewHolder>(VpnNodeDiffCallback()) {
    /**
     * Selection is kept as a name, not a position, and matched ignoring case in bind; starting at
     * "Auto" selects the automatic entry until a row is clicked.
     */
    var currentNode: String = "Auto"

    // 当前选中导出配置
    var mCurrentVpnExport: VpnExportInfoBean? = null

    // 控制是否在对应节点显示导出 UI
    var mHasExports: Boolean = false

    // 导出选择回调
    private var mSelectExportListener: ValueConsumer<VpnExportInfoBean?>? = null

    /**
     * 注入导出选择结果，并可选决定是否刷新
     */
    fun updateVpnExport(selectedExport: VpnExportInfoBean?, shouldRefresh: Boolean = true, hasExports: Boolean = false) {
        mCurrentVpnExport = selectedExport
        mHasExports = hasExports
        // A non-null export turns mHasExports on whatever hasExports says, so
        // updateVpnExport(export, hasExports = false) still shows the export entry.
        if (selectedExport != null) {
            mHasExports = true
        }
        // With shouldRefresh = false the new state is only stored, and rows show it the next time
        // they are bound.
        if (shouldRefresh) {
            notifyDataSetChanged()
        }
    }

    /**
     * The cast holds because onCreateViewHolder returns nothing but VpnNodeViewHolder.
     */
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val mItem: VpnLocationBean = getItem(position)
        (holder as VpnNodeViewHolder).bind(mItem)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val view = LayoutInflaterUtil.inflate(parent, R.layout.item_vpn_node, parent, false)
        // 逐个查找必需的子视图，缺失时记录其 ID 用于报错
        var missingId = R.id.guideline
        if (ViewBindings.findChildViewById<Guideline>(view, R.id.guideline) != null) {
            missingId = R.id.iv_select
            val ivSelect = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_select)
            if (ivSelect != null) {
                missingId = R.id.iv_vpn_node
                val ivVpnNode = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_vpn_node)
                if (ivVpnNode != null) {
                    missingId = R.id.space_bottom
                    if (ViewBindings.findChildViewById<Space>(view, R.id.space_bottom) != null) {
                        missingId = R.id.tv_delay
                        val tvDelay = ViewBindings.findChildViewById<TextView>(view, R.id.tv_delay)
                        if (tvDelay != null) {
                            missingId = R.id.tv_deticated
                            val tvDeticated = ViewBindings.findChildViewById<TextView>(view, R.id.tv_deticated)
                            if (tvDeticated != null) {
                                missingId = R.id.tv_export
                                val tvExport = ViewBindings.findChildViewById<TextView>(view, R.id.tv_export)
                                if (tvExport != null) {
                                    missingId = R.id.tv_export_label
                                    val tvExportLabel =
                                        ViewBindings.findChildViewById<TextView>(view, R.id.tv_export_label)
                                    if (tvExportLabel != null) {
                                        missingId = R.id.tv_node
                                        val tvNode = ViewBindings.findChildViewById<TextView>(view, R.id.tv_node)
                                        if (tvNode != null) {
                                            missingId = R.id.v_export_hot
                                            val vExportHot = ViewBindings.findChildViewById<View>(view, R.id.v_export_hot)
                                            if (vExportHot != null) {
                                                // The layout's root has to be a ConstraintLayout for
                                                // this cast to succeed.
                                                val layout = view as ConstraintLayout
                                                val binding = ItemVpnNodeBinding(
                                                    layout, ivSelect, ivVpnNode, tvDelay, tvDeticated, tvExport,
                                                    tvExportLabel, tvNode, vExportHot
                                                )
                                                return VpnNodeViewHolder(binding)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This line runs only when some lookup returned null, and missingId still holds that
        // view's ID.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * It is an inner class so it can read and change the adapter's currentNode and export fields
     * and call notifyDataSetChanged.
     */
    inner class VpnNodeViewHolder(private val binding: ItemVpnNodeBinding) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(binding.rootView) {
        /**
         * bind sets this so that a click acts on whatever item the recycled holder shows now;
         * before the first bind it is null and clicks do nothing.
         */
        private var mItem: VpnLocationBean? = null

        init {
            // The listener is attached once, when the holder is created, and reads mItem when the
            // click happens rather than when it was attached.
            binding.rootView.setOnClickListener { v: View -> handleItemClick(v) }
        }

        fun handleItemClick(v: View) {
            mItem?.let {
                currentNode = it.name
                // The whole list is refreshed because the row losing the selection has to redraw
                // as well as the clicked row.
                notifyDataSetChanged()
            }
        }

        private fun notifySelectExportListener(v: View) {
            // Passes the adapter's current export to the listener, or null if none has been
            // chosen; nothing happens if no listener is registered.
            mSelectExportListener?.accept(mCurrentVpnExport)
        }

        fun bind(item: VpnLocationBean) {
            mItem = item
            binding.tvNode.text = item.name
            val isSelected = currentNode.equals(item.name, ignoreCase = true)
            binding.ivSelect.setImageResource(if (isSelected) R.drawable.ic_node_selected else R.drawable.ic_node_not_select)
            // Background 0 removes the stroke, so a recycled row that was selected before does not
            // keep it.
            binding.rootView.setBackgroundResource(if (isSelected) R.drawable.bg_transparent_stroke_f4f4f4 else 0)

            // 配置延迟 or 专线
            if (!"Auto".equals(item.name) && item.isDeticated() == true) {
                binding.tvDelay.visibility = View.GONE
                binding.tvDeticated.visibility = View.VISIBLE
            } else {
                binding.tvDelay.visibility = View.VISIBLE
                binding.tvDeticated.visibility = View.GONE
                val frozenBefore = VpnLocationCacheManager.getDotHasTest(item)
                val delay = VpnLocationCacheManager.calcVpnDelay(item)
                val delayText = when {
                    // If getDotHasTest is false, the text is empty and the colour left from an
                    // earlier bind stays.
                    !frozenBefore -> ""
                    // For example, 600 or 500 shows the red timeout string, 300 shows yellow
                    // "300ms", and 250 shows green "250ms" because the middle check is strictly
                    // greater than 250.
                    delay >= 500 -> {
                        binding.tvDelay.setTextColor(TopGoApplication.application.getResources().getColor(R.color.text_red_vpn_delay))
                        TopGoApplication.application.getString(R.string.home_vpn_setting_timeout)
                    }

                    delay > 250 -> {
                        binding.tvDelay.setTextColor(TopGoApplication.application.getResources().getColor(R.color.text_yellow_vpn_delay))
                        "${delay}" + "ms"
                    }

                    else -> {
                        binding.tvDelay.setTextColor(TopGoApplication.application.getResources().getColor(R.color.text_green_vpn_delay))
                        "${delay}" + "ms"
                    }
                }
                binding.tvDelay.text = delayText
            }

            // 节点类型
            if ("Auto".equals(item.name, true)) {
                binding.ivVpnNode.setImageResource(R.drawable.ic_vpn_node_auto)
            } else {
                // The launcher icon is the placeholder shown while getCurrentDot()'s icon loads.
                Glide.with(binding.rootView).load(item.getCurrentDot()?.icon)
                    .placeholder(R.mipmap.ic_launcher).into(binding.ivVpnNode)
            }

            // 对当前选中的云节点，若存在导出则显示“导出”入口
            if (item.isCloudNode() && isSelected && mHasExports) {
                binding.tvExportLabel.visibility = View.VISIBLE
                binding.tvExport.visibility = View.VISIBLE
                if (mCurrentVpnExport != null) {
                    binding.tvExport.text = mCurrentVpnExport?.getName()
                } else {
                    binding.tvExport.text =
                        TopGoApplication.application.getString(R.string.vpn_export_pelease_select)
                }
                binding.vExportHot.visibility = View.VISIBLE
                // Rebinding replaces this listener, so a tap always uses the export that is
                // current at tap time.
                binding.vExportHot.setOnClickListener { v ->
                    notifySelectExportListener(v)
                }
            } else {
                binding.tvExportLabel.visibility = View.GONE
                binding.tvExport.visibility = View.GONE
                binding.vExportHot.visibility = View.GONE
                // Clearing the listener keeps a hidden hot area on a recycled row from firing.
                binding.vExportHot.setOnClickListener(null)
            }
        }
    }

    /**
     * Replaces any listener set before; only one is kept.
     */
    fun setOnSelectExportListener(listener: ValueConsumer<VpnExportInfoBean?>) {
        this.mSelectExportListener = listener
    }
}
