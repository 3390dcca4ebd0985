package com.bytedance.topgo.activity.adapter

import com.bytedance.topgo.view.spark.SparkAdapter

/**
 * The points of the VPN card's speed chart: the heights HomeFragment computes.
 */
class VpnLineChartAdapter : SparkAdapter() {
    private val data = ArrayList<Float>()

    fun updateData(list: List<Float>?) {
        data.clear()
        if (list != null) {
            data.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }

    override fun getCount(): Int = data.size

    override fun getY(index: Int): Float = data[index]
}
