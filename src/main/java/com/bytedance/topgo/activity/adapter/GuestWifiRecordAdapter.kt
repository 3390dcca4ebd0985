package com.bytedance.topgo.activity.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.bytedance.topgo.fragment.GuestWifiInfoFragment
import com.sanqihuyu.corplink.R
import unnamed.CountedItemSource
import unnamed.DateRangeAdapter
import unnamed.GuestWifiMinuteAdapter
import unnamed.ItemGuestWifiInfoBinding
import unnamed.MonthPicker
import unnamed.MultiCallbackListener
import java.util.Calendar
import java.util.Locale

/**
 * The guest Wi-Fi screen's list: first the visitor form (mobile with its country code, reason, the
 * start of the validity picked by month, day, hour and half hour), then the accounts applied for
 * visitors.
 */
class GuestWifiRecordAdapter(private val fragment: GuestWifiInfoFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var currentCountryCode = "+86"
    /** The chosen start of the validity, in milliseconds (never before now when applied). */
    private var mSelectTime = 0L
    /** The index of the chosen reason. */
    private var mSelectReason = 0
    private var mobile = ""
    private var records: List<GuestWifiRecordBean> = emptyList()
    private var picker: MonthPicker? = null
    private var page = 0

    fun updateCurrentCountryCode(code: String) {
        currentCountryCode = code
    }

    /** A new start: the pickers open on it again. */
    fun setMSelectTime(time: Long) {
        mSelectTime = time
        picker = null
    }

    fun setMSelectReason(reason: Int) {
        mSelectReason = reason
    }

    fun setRecords(list: List<GuestWifiRecordBean>) {
        records = list
        notifyDataSetChanged()
    }

    fun getSelectTime() = maxOf(mSelectTime, System.currentTimeMillis())

    override fun getItemCount() = 1 + records.size

    override fun getItemViewType(position: Int) = if (position == 0) TYPE_FORM else records[position - 1].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType != TYPE_FORM) {
            return RecordViewHolder(inflater.inflate(R.layout.item_guest_wifi_record, parent, false))
        }
        val holder = GuestInfoViewHolder(ItemGuestWifiInfoBinding.inflate(inflater, parent))
        holder.itemBinding.mobileText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                mobile = s?.toString().orEmpty()
            }
        })
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GuestInfoViewHolder) {
            bindForm(holder.itemBinding)
            return
        }
        val record = records[position - 1]
        val row = holder as RecordViewHolder
        row.tvRecord.text = listOfNotNull(record.mobile, record.account).joinToString("  ")
        row.itemView.setOnClickListener { fragment.openRecord(record) }
        row.tvApplyAgain.setOnClickListener { fragment.prefill(record) }
    }

    private fun bindForm(b: ItemGuestWifiInfoBinding) {
        b.tvCountryCode.text = currentCountryCode
        b.tvCountryCode.setOnClickListener { fragment.chooseCountryCode() }
        if (b.mobileText.text.toString() != mobile) b.mobileText.setText(mobile)
        b.spReason.setSelection(mSelectReason)
        b.spReason.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mSelectReason = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
        val p = picker ?: newPicker().also { picker = it; page = 0 }
        p.onRefresh = { showMonth(b, p) }
        b.tvPrevMonth.setOnClickListener { if (page > 0) turnTo(p, page - 1) }
        b.tvNextMonth.setOnClickListener { if (page < p.endMonth - p.startMonth) turnTo(p, page + 1) }
        turnTo(p, page)
        b.btnApply.setOnClickListener { fragment.apply(mobile.trim(), mSelectReason, getSelectTime()) }
    }

    /** Months from now to MAX_DAYS_AHEAD days ahead, opened on the chosen start's day. */
    private fun newPicker(): MonthPicker {
        val now = Calendar.getInstance()
        val max = now.clone() as Calendar
        max.add(Calendar.DAY_OF_MONTH, MAX_DAYS_AHEAD)
        val initial = Calendar.getInstance()
        initial.timeInMillis = getSelectTime()
        return MonthPicker(now, max, initial)
    }

    private fun turnTo(p: MonthPicker, index: Int) {
        page = index
        // The first month's days run from today to its last day.
        val firstMonthEnd = p.minDate.clone() as Calendar
        firstMonthEnd.set(Calendar.DAY_OF_MONTH, firstMonthEnd.getActualMaximum(Calendar.DAY_OF_MONTH))
        MultiCallbackListener(0, p, firstMonthEnd).onMonthChanged(index)
    }

    private fun showMonth(b: ItemGuestWifiInfoBinding, p: MonthPicker) {
        b.tvMonth.text = String.format(Locale.ROOT, "%04d-%02d", p.currentYear, p.currentMonth + 1)
        b.wvDay.setAdapter(DateRangeAdapter(p.rangeStart, p.rangeEnd))
        b.wvDay.setCurrentItem(if (p.selectedDay > 0) p.selectedDay - p.rangeStart.get(Calendar.DAY_OF_MONTH) else 0)
        b.wvDay.setOnItemSelectedListener { showHours(b, p) }
        showHours(b, p)
    }

    /** Today offers the hours from now on, other days every hour. */
    private fun showHours(b: ItemGuestWifiInfoBinding, p: MonthPicker) {
        val day = p.rangeStart.get(Calendar.DAY_OF_MONTH) + b.wvDay.currentItem
        val now = p.minDate
        val today = p.currentYear == now.get(Calendar.YEAR) && p.currentMonth == now.get(Calendar.MONTH) &&
            day == now.get(Calendar.DAY_OF_MONTH)
        val firstHour = if (today) now.get(Calendar.HOUR_OF_DAY) else 0
        b.wvHour.setAdapter(HourSource(firstHour))
        b.wvHour.setOnItemSelectedListener { showMinutes(b, p, day, firstHour, today) }
        showMinutes(b, p, day, firstHour, today)
    }

    /** The current hour offers only its half hour once that is all that is left of it. */
    private fun showMinutes(b: ItemGuestWifiInfoBinding, p: MonthPicker, day: Int, firstHour: Int, today: Boolean) {
        val hour = firstHour + b.wvHour.currentItem
        val both = !(today && hour == p.minDate.get(Calendar.HOUR_OF_DAY) && p.minDate.get(Calendar.MINUTE) >= 30)
        b.wvMinute.setAdapter(GuestWifiMinuteAdapter(both))
        b.wvMinute.setOnItemSelectedListener { pick(b, p, day, hour, both) }
        pick(b, p, day, hour, both)
    }

    private fun pick(b: ItemGuestWifiInfoBinding, p: MonthPicker, day: Int, hour: Int, both: Boolean) {
        val start = Calendar.getInstance()
        start.set(p.currentYear, p.currentMonth, day, hour, if (both && b.wvMinute.currentItem == 0) 0 else 30, 0)
        start.set(Calendar.MILLISECOND, 0)
        mSelectTime = start.timeInMillis
    }

    /** The hours of a day from first to 23. */
    private class HourSource(private val first: Int) : CountedItemSource {
        override fun getItemCount() = 24 - first

        override fun getItem(index: Int): Any =
            TopGoApplication.instance.getString(R.string.guest_wifi_label_hour, String.format(Locale.ROOT, "%02d", first + index))
    }

    class GuestInfoViewHolder(val itemBinding: ItemGuestWifiInfoBinding) : RecyclerView.ViewHolder(itemBinding.root)

    class RecordViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvRecord: TextView = view.findViewById(R.id.tv_record)
        val tvApplyAgain: TextView = view.findViewById(R.id.tv_apply_again)
    }

    companion object {
        const val TYPE_FORM = 1001
        /** How far ahead a visitor's account may start. */
        const val MAX_DAYS_AHEAD = 30
    }
}
