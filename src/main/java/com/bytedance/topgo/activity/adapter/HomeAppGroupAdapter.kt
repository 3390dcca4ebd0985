package com.bytedance.topgo.activity.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.AppGroupBean

/** The app groups of the app list; a group's click shows its apps. */
class HomeAppGroupAdapter {
    class HomeAppGroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        companion object {
            @JvmStatic
            fun onGroupClick(group: AppGroupBean, holder: HomeAppGroupViewHolder, adapter: HomeFeatAdapter, view: View) {
                adapter.submitList(group.items)
            }
        }
    }
}
