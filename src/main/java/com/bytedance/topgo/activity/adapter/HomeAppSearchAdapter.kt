package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.LabInfoBean
import com.bytedance.topgo.fragment.openApp
import com.sanqihuyu.corplink.R
import unnamed.Callback

/**
 * The results of the home app search (and its history), one app name a row. A submitted list is
 * shown at once (the search counts its rows right after). A click hands the LabInfoBean to the
 * listener and opens the app's link.
 */
class HomeAppSearchAdapter : RecyclerView.Adapter<HomeAppSearchAdapter.HomeAppSearchViewHolder>() {
    private var clickAppListener: Callback? = null
    private var items: List<LabInfoBean> = emptyList()
    var searchKey: String = ""
        private set

    fun setOnClickAppListener(listener: Callback?) {
        clickAppListener = listener
    }

    fun updateSearchKey(key: String) {
        searchKey = key
    }

    fun submitList(list: List<LabInfoBean>?) {
        items = ArrayList(list.orEmpty())
        notifyDataSetChanged()
    }

    fun getItem(position: Int): LabInfoBean = items[position]

    override fun getItemCount(): Int = items.size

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
                val app = adapter.getItem(position)
                adapter.clickAppListener?.onResult(app)
                openApp(view, app)
            }
        }
    }
}
