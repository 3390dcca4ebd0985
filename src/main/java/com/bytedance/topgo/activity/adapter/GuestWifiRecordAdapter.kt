/*
 * Row 0 is always the form, bound by bindForm, and rows from 1 show records[position - 1], with
 * their clicks sent to the fragment. The form's state lives in the adapter rather than in the
 * views, so a rebind of row 0 restores it. That state is the country code, the mobile, the reason
 * index, the chosen start, and the month picker with its page. Choosing the time runs as a chain:
 * turnTo moves the picker, its onRefresh calls showMonth for the day wheel, then showHours and
 * showMinutes follow, and pick writes mSelectTime. A change on any wheel restarts the chain from
 * that wheel down.
 */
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
    /**
     * updateCurrentCountryCode only stores the code, so the label changes on the next bind of row
     * 0.
     */
    var currentCountryCode = "+86"
    /** The chosen start of the validity, in milliseconds (never before now when applied). */
    private var mSelectTime = 0L
    /** The index of the chosen reason. */
    private var mSelectReason = 0
    /**
     * Written by the text watcher, so the typed number survives scrolling and rebinds of the form.
     */
    private var mobile = ""
    private var records: List<GuestWifiRecordBean> = emptyList()
    /**
     * Null after setMSelectTime. The next bind then builds a new picker, so its range and opening
     * day follow the new start.
     */
    private var picker: MonthPicker? = null
    /**
     * The index of the month shown, counted from the picker's first month. It goes back to 0
     * whenever a new picker is made.
     */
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

    /**
     * If a start was picked for 09:00 today and is read at 09:20, this gives 09:20, and an
     * mSelectTime of 0 gives now.
     */
    fun getSelectTime() = maxOf(mSelectTime, System.currentTimeMillis())

    /**
     * With no records the list still holds one row, the form.
     */
    override fun getItemCount() = 1 + records.size

    /**
     * onCreateViewHolder treats every type other than TYPE_FORM as a record row, so a record's own
     * viewType only needs to differ from 1001.
     */
    override fun getItemViewType(position: Int) = if (position == 0) TYPE_FORM else records[position - 1].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType != TYPE_FORM) {
            return RecordViewHolder(inflater.inflate(R.layout.item_guest_wifi_record, parent, false))
        }
        val holder = GuestInfoViewHolder(ItemGuestWifiInfoBinding.inflate(inflater, parent))
        // Added once per created form holder, not on each bind, so binds do not stack extra
        // watchers.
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
        // Record positions are shifted by one for the form row.
        val record = records[position - 1]
        val row = holder as RecordViewHolder
        row.tvRecord.text = listOfNotNull(record.mobile, record.account).joinToString("  ")
        row.itemView.setOnClickListener { fragment.openRecord(record) }
        row.tvApplyAgain.setOnClickListener { fragment.prefill(record) }
    }

    private fun bindForm(form: ItemGuestWifiInfoBinding) {
        form.tvCountryCode.text = currentCountryCode
        form.tvCountryCode.setOnClickListener { fragment.chooseCountryCode() }
        // setText is called only when the text differs, because it would replace the text under
        // the cursor and fire the watcher again.
        if (form.mobileText.text.toString() != mobile) form.mobileText.setText(mobile)
        form.spReason.setSelection(mSelectReason)
        form.spReason.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mSelectReason = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
        // A null picker (on the first bind, or after setMSelectTime) is rebuilt and the form
        // reopens on its first month. Otherwise the kept picker and page are reused.
        val monthPicker = picker ?: newPicker().also { picker = it; page = 0 }
        // Pointed at the form just bound on every bind, so a refresh fills that holder's wheels.
        monthPicker.onRefresh = { showMonth(form, monthPicker) }
        form.tvPrevMonth.setOnClickListener { if (page > 0) turnTo(monthPicker, page - 1) }
        // Pages run from 0 to the picker's endMonth - startMonth, and the arrows do nothing past
        // either end.
        form.tvNextMonth.setOnClickListener { if (page < monthPicker.endMonth - monthPicker.startMonth) turnTo(monthPicker, page + 1) }
        // Refills the day, hour and minute wheels for the current page, which also rewrites
        // mSelectTime.
        turnTo(monthPicker, page)
        // The mobile is trimmed, and the start goes through getSelectTime, so a start that has
        // slipped into the past is sent as now.
        form.btnApply.setOnClickListener { fragment.apply(mobile.trim(), mSelectReason, getSelectTime()) }
    }

    /** Months from now to MAX_DAYS_AHEAD days ahead, opened on the chosen start's day. */
    private fun newPicker(): MonthPicker {
        val now = Calendar.getInstance()
        // A copy is taken so that adding the days leaves now untouched, since now becomes the
        // picker's earliest date.
        val max = now.clone() as Calendar
        max.add(Calendar.DAY_OF_MONTH, MAX_DAYS_AHEAD)
        val initial = Calendar.getInstance()
        initial.timeInMillis = getSelectTime()
        return MonthPicker(now, max, initial)
    }

    private fun turnTo(monthPicker: MonthPicker, index: Int) {
        // Stored before the switch, so a later rebind reopens this month.
        page = index
        // The first month's days run from today to its last day.
        val firstMonthEnd = monthPicker.minDate.clone() as Calendar
        firstMonthEnd.set(Calendar.DAY_OF_MONTH, firstMonthEnd.getActualMaximum(Calendar.DAY_OF_MONTH))
        MultiCallbackListener(0, monthPicker, firstMonthEnd).onMonthChanged(index)
    }

    private fun showMonth(form: ItemGuestWifiInfoBinding, monthPicker: MonthPicker) {
        // currentMonth is zero-based, hence the + 1 (month 0 prints as 01). Locale.ROOT keeps the
        // digits ASCII whatever the device language.
        form.tvMonth.text = String.format(Locale.ROOT, "%04d-%02d", monthPicker.currentYear, monthPicker.currentMonth + 1)
        form.wvDay.setAdapter(DateRangeAdapter(monthPicker.rangeStart, monthPicker.rangeEnd))
        // The day wheel counts from rangeStart's day. For example, a selected day of 20 in a range
        // starting on the 15th opens at item 5. With no selected day, the wheel opens at item 0.
        form.wvDay.setCurrentItem(if (monthPicker.selectedDay > 0) monthPicker.selectedDay - monthPicker.rangeStart.get(Calendar.DAY_OF_MONTH) else 0)
        form.wvDay.setOnItemSelectedListener { showHours(form, monthPicker) }
        showHours(form, monthPicker)
    }

    /** Today offers the hours from now on, other days every hour. */
    private fun showHours(form: ItemGuestWifiInfoBinding, monthPicker: MonthPicker) {
        // This reverses the day wheel's offset, so item 5 in a range from the 15th is day 20.
        val day = monthPicker.rangeStart.get(Calendar.DAY_OF_MONTH) + form.wvDay.currentItem
        val now = monthPicker.minDate
        val today = monthPicker.currentYear == now.get(Calendar.YEAR) && monthPicker.currentMonth == now.get(Calendar.MONTH) &&
            day == now.get(Calendar.DAY_OF_MONTH)
        // For example, at 14:xx today the hour wheel starts at 14 and has 10 items (14 to 23),
        // while any other day starts at 0 and has 24.
        val firstHour = if (today) now.get(Calendar.HOUR_OF_DAY) else 0
        form.wvHour.setAdapter(HourSource(firstHour))
        form.wvHour.setOnItemSelectedListener { showMinutes(form, monthPicker, day, firstHour, today) }
        showMinutes(form, monthPicker, day, firstHour, today)
    }

    /** The current hour offers only its half hour once that is all that is left of it. */
    private fun showMinutes(form: ItemGuestWifiInfoBinding, monthPicker: MonthPicker, day: Int, firstHour: Int, today: Boolean) {
        val hour = firstHour + form.wvHour.currentItem
        // For example, at 14:40 today the 14 o'clock row offers only :30, while at 14:10 it offers
        // both :00 and :30.
        val both = !(today && hour == monthPicker.minDate.get(Calendar.HOUR_OF_DAY) && monthPicker.minDate.get(Calendar.MINUTE) >= 30)
        form.wvMinute.setAdapter(GuestWifiMinuteAdapter(both))
        form.wvMinute.setOnItemSelectedListener { pick(form, monthPicker, day, hour, both) }
        pick(form, monthPicker, day, hour, both)
    }

    private fun pick(form: ItemGuestWifiInfoBinding, monthPicker: MonthPicker, day: Int, hour: Int, both: Boolean) {
        val start = Calendar.getInstance()
        // With both half hours offered, item 0 is :00 and any other item is :30. With one offered,
        // the start is always :30. Seconds are zeroed here and milliseconds below, so the start
        // falls exactly on the half hour.
        start.set(monthPicker.currentYear, monthPicker.currentMonth, day, hour, if (both && form.wvMinute.currentItem == 0) 0 else 30, 0)
        start.set(Calendar.MILLISECOND, 0)
        mSelectTime = start.timeInMillis
    }

    /** The hours of a day from first to 23. */
    private class HourSource(private val first: Int) : CountedItemSource {
        /**
         * For example, first = 14 gives 10 items. first must stay within 0..23 for the count to be
         * positive.
         */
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
