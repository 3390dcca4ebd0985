/*
 * Lists SSIDs as text rows in a bottom sheet, colours the row whose name matches the current SSID,
 * and passes the tapped SSID to a registered listener. The current SSID is only stored here, so a
 * changed highlight appears only after rows are bound again.
 */
package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bytedance.topgo.bean.WifiSettingBean
import com.sanqihuyu.corplink.R

import unnamed.ValueConsumer

class WifiSsidBottomSheetAdapter(private val data: List<WifiSettingBean.EmployeeSetting.SSID>) :
    androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    private var mOnItemClickListener: ValueConsumer<WifiSettingBean.EmployeeSetting.SSID>? = null
    private var mCurrentSSID: WifiSettingBean.EmployeeSetting.SSID? = null

    inner class BottomSheetViewHolder(itemView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // The root of layout_bottom_sheet_item must itself be a TextView for this cast to succeed.
        val textView = holder.itemView as TextView
        val ssid = data[position]
        textView.text = ssid.getName()
        // The match is by name only; when mCurrentSSID is null, equals(null) is false and every
        // row gets the default colour.
        if (textView.text.equals(mCurrentSSID?.getName())) {
            textView.setTextColor(textView.getResources().getColor(R.color.blue_base))
        } else {
            textView.setTextColor(textView.getResources().getColor(R.color.text_content_black))
        }
        // The listener is reset on every bind so that it captures this position's SSID and not the
        // one a recycled row showed before.
        textView.setOnClickListener { view: View -> onSsidClick(view, ssid) }
    }

    fun onSsidClick(view: View, item: WifiSettingBean.EmployeeSetting.SSID) {
        // Does nothing if setOnItemClickListener was never called.
        mOnItemClickListener?.accept(item)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return BottomSheetViewHolder(
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_bottom_sheet_item, parent, false)
        )
    }

    fun setOnItemClickListener(callback: ValueConsumer<WifiSettingBean.EmployeeSetting.SSID>) {
        mOnItemClickListener = callback
    }

    fun updateCurrentSsid(ssid: WifiSettingBean.EmployeeSetting.SSID?) {
        // This does not refresh the list; rows already bound keep their colour until something
        // such as notifyDataSetChanged binds them again.
        mCurrentSSID = ssid
    }
}
