package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.LabInfoBean
import com.sanqihuyu.corplink.R
import unnamed.Callback

/**
 * The results of the home app search, one app name a row. A click hands the LabInfoBean to the
 * listener.
 */
class HomeAppSearchAdapter : ListAdapter<LabInfoBean, HomeAppSearchAdapter.HomeAppSearchViewHolder>(DIFF) {
    private var clickAppListener: Callback? = null
    var searchKey: String = ""
        private set

    fun setOnClickAppListener(listener: Callback?) {
        clickAppListener = listener
    }

    fun updateSearchKey(key: String) {
        searchKey = key
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeAppSearchViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_app_search, parent, false)
        return HomeAppSearchViewHolder(view as TextView)
    }

    override fun onBindViewHolder(holder: HomeAppSearchViewHolder, position: Int) {
        holder.tvName.text = getItem(position).name
        holder.itemView.setOnClickListener { HomeAppSearchViewHolder.onItemClick(this, holder, it) }
    }

    class HomeAppSearchViewHolder(val tvName: TextView) : RecyclerView.ViewHolder(tvName) {
        companion object {
            @JvmStatic
            fun onItemClick(adapter: HomeAppSearchAdapter, holder: HomeAppSearchViewHolder, view: View) {
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                adapter.clickAppListener?.onResult(adapter.getItem(position))
            }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<LabInfoBean>() {
            override fun areItemsTheSame(oldItem: LabInfoBean, newItem: LabInfoBean) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: LabInfoBean, newItem: LabInfoBean) = oldItem == newItem
        }
    }
}
