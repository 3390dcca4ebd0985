package com.bytedance.topgo.activity.adapter

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bytedance.topgo.bean.LabInfoBean
import com.sanqihuyu.corplink.R
import unnamed.Logger

/**
 * The home page's app and toolbox grids, and the app list's apps: an icon (loaded by Glide, the
 * default one while loading or without an icon) and a name per entry; a click opens its link,
 * with open when given, else as a VIEW intent.
 */
class HomeFeatAdapter(private val open: ((View, LabInfoBean) -> Unit)? = null) :
    ListAdapter<LabInfoBean, HomeFeatAdapter.HomeFeatViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeFeatViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_feat, parent, false)
        return HomeFeatViewHolder(view)
    }

    override fun onBindViewHolder(holder: HomeFeatViewHolder, position: Int) {
        val item = getItem(position)
        holder.tvName.text = if (TextUtils.isEmpty(item.name)) item.title else item.name
        if (TextUtils.isEmpty(item.icon)) {
            // Glide is asked only where a load of an earlier entry may still be pending.
            if (holder.glideUsed) Glide.with(holder.ivIcon).clear(holder.ivIcon)
            holder.ivIcon.setImageResource(R.drawable.ic_feat_default)
        } else {
            holder.glideUsed = true
            Glide.with(holder.ivIcon).load(item.icon).placeholder(R.drawable.ic_feat_default)
                .error(R.drawable.ic_feat_default).into(holder.ivIcon)
        }
        holder.itemView.setOnClickListener { view ->
            val link = item.link
            if (open != null) {
                open.invoke(view, item)
                return@setOnClickListener
            }
            if (!TextUtils.isEmpty(link)) {
                try {
                    view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                } catch (e: Exception) {
                    Logger.error("HomeFeatAdapter", "no activity for $link", e)
                }
            }
        }
    }

    class HomeFeatViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon: ImageView = view.findViewById(R.id.iv_icon)!!
        val tvName: TextView = view.findViewById(R.id.tv_name)!!
        var glideUsed = false
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<LabInfoBean>() {
            override fun areItemsTheSame(oldItem: LabInfoBean, newItem: LabInfoBean) = oldItem.id == newItem.id && oldItem.link == newItem.link
            override fun areContentsTheSame(oldItem: LabInfoBean, newItem: LabInfoBean) = oldItem == newItem
        }
    }
}
