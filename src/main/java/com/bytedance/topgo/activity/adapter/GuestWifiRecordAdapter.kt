package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import unnamed.ItemGuestWifiInfoBinding

/** The visitor form of the guest Wi-Fi screen, one row: mobile with its country code, reason, validity. */
class GuestWifiRecordAdapter : RecyclerView.Adapter<GuestWifiRecordAdapter.GuestInfoViewHolder>() {
    var currentCountryCode = "+86"
    /** The chosen start of the validity, in milliseconds. */
    private var mSelectTime = 0L
    /** The index of the chosen reason. */
    private var mSelectReason = 0

    fun updateCurrentCountryCode(code: String) {
        currentCountryCode = code
    }

    fun setMSelectTime(time: Long) {
        mSelectTime = time
    }

    fun setMSelectReason(reason: Int) {
        mSelectReason = reason
    }

    override fun getItemCount() = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GuestInfoViewHolder(ItemGuestWifiInfoBinding.inflate(LayoutInflater.from(parent.context), parent))

    override fun onBindViewHolder(holder: GuestInfoViewHolder, position: Int) {
    }

    class GuestInfoViewHolder(val itemBinding: ItemGuestWifiInfoBinding) : RecyclerView.ViewHolder(itemBinding.root)
}
