/*
 * Shows the banners as a horizontal, paged strip inside a FrameLayout. setBannerList swaps the
 * list that the inner adapter reads and switches visibility. The adapter draws each item as a
 * 96dp-tall, center-cropped ImageView filled by Glide. PagerSnapHelper makes a fling stop on a
 * single banner. Each image's click goes to a ClickDispatcher holding this layout and that banner.
 */
package com.bytedance.topgo.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bytedance.topgo.bean.BannerBean
import unnamed.AppState
import unnamed.ClickDispatcher
import unnamed.ValueConsumer

/**
 * The home page's banner: the banner list's items side by side, one a page, each image loaded by
 * Glide; hidden when there is none. A banner click (ClickDispatcher kind 11) hands its link to
 * bannerClickListener.
 */
class HomeBannerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    var bannerClickListener: ValueConsumer<String?>? = null
    val recyclerView = RecyclerView(context)
    /**
     * BannerAdapter reads this on every bind. Only setBannerList replaces it.
     */
    private var items: List<BannerBean> = emptyList()

    init {
        // Starts hidden, so the strip takes no space until setBannerList receives items.
        visibility = View.GONE
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = BannerAdapter()
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setBannerList(list: List<BannerBean>?) {
        // A null list counts as empty, which hides the view below.
        items = list.orEmpty()
        // A full refresh, since the new list may differ from the old one in length and order.
        recyclerView.adapter?.notifyDataSetChanged()
        visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
    }

    inner class BannerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context)
            // The fixed 96dp height gives the WRAP_CONTENT RecyclerView a definite height before
            // any image has loaded.
            image.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppState.dpToPx(parent.context, 96))
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val banner = items[position]
            val image = holder.itemView as ImageView
            // Binding the load to the ImageView means a recycled holder's earlier load gives way
            // to this banner's image.
            Glide.with(image).load(banner.image).into(image)
            // The listener is set again on every bind, so a recycled view always carries the
            // banner now at its position.
            image.setOnClickListener(ClickDispatcher(11, this@HomeBannerLayout, banner))
        }
    }
}
