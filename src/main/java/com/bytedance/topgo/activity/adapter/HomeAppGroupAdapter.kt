/*
 * Drives two lists at once. It holds the group tabs through ListAdapter and pushes the selected
 * group's items into the HomeFeatAdapter given to it. selected is an index, so setGroups falls
 * back to 0 when a new list is too short and then submits both lists. A click first moves the
 * highlight through select, which redraws only the old and new tabs. The holder's static
 * onGroupClick then submits that group's apps.
 */
package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.AppGroupBean
import com.sanqihuyu.corplink.R

/** The app groups of the app list, one name a tab; a group's click shows its apps in apps. */
class HomeAppGroupAdapter(private val apps: HomeFeatAdapter) :
    ListAdapter<AppGroupBean, HomeAppGroupAdapter.HomeAppGroupViewHolder>(DIFF) {
    /** The group whose apps are shown. */
    var selected = 0
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeAppGroupViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_app_group, parent, false)
        return HomeAppGroupViewHolder(view as TextView)
    }

    override fun onBindViewHolder(holder: HomeAppGroupViewHolder, position: Int) {
        val group = getItem(position)
        holder.tvName.text = group.name
        // The colour depends only on position versus selected, which is why select must redraw
        // both the old and the new row.
        holder.tvName.setTextColor(ContextCompat.getColor(holder.tvName.context, if (position == selected) R.color.blue_base else R.color.text_title_black))
        holder.itemView.setOnClickListener { view ->
            val at = holder.bindingAdapterPosition
            if (at == RecyclerView.NO_POSITION) return@setOnClickListener
            select(at)
            HomeAppGroupViewHolder.onGroupClick(getItem(at), holder, apps, view)
        }
    }

    /** Shows the groups and the apps of the one selected (the first when it is gone). */
    fun setGroups(groups: List<AppGroupBean>) {
        // For example, with selected at 3 and a new list of 2 groups, the first group becomes
        // selected.
        if (selected >= groups.size) selected = 0
        submitList(groups)
        // An empty group list, or a group with null items, submits null, which clears the app
        // list.
        apps.submitList(groups.getOrNull(selected)?.items)
    }

    private fun select(position: Int) {
        val old = selected
        selected = position
        // When old equals position the same row is simply redrawn twice.
        notifyItemChanged(old)
        notifyItemChanged(position)
    }

    class HomeAppGroupViewHolder(val tvName: TextView) : RecyclerView.ViewHolder(tvName) {
        companion object {
            @JvmStatic
            fun onGroupClick(group: AppGroupBean, holder: HomeAppGroupViewHolder, adapter: HomeFeatAdapter, view: View) {
                adapter.submitList(group.items)
            }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<AppGroupBean>() {
            // A header and a non-header entry with the same id count as different items.
            override fun areItemsTheSame(oldItem: AppGroupBean, newItem: AppGroupBean) = oldItem.id == newItem.id && oldItem.isHeader == newItem.isHeader
            // The items are compared with ==, so a group whose name or app list changed is
            // rebound.
            override fun areContentsTheSame(oldItem: AppGroupBean, newItem: AppGroupBean) = oldItem.name == newItem.name && oldItem.items == newItem.items
        }
    }
}
