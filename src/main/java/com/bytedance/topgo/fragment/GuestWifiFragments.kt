package com.bytedance.topgo.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.bytedance.topgo.activity.GuestWifiPasswordActivity
import com.bytedance.topgo.activity.adapter.GuestWifiRecordAdapter
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.bytedance.topgo.loginv2.activity.LoginV2CountryCodeActivity
import com.bytedance.topgo.viewmodel.GuestWifiViewModel
import com.sanqihuyu.corplink.R
import unnamed.GuestWifiClickListener
import unnamed.GuestWifiNoInfoBinding
import unnamed.RecyclerListBinding
import unnamed.RunnableDispatcher
import unnamed.ToastUtils
import unnamed.ViewActionHandler

/**
 * The guest Wi-Fi record last applied for (the user's own, or a visitor's): its account and
 * password with copy buttons; before there is one, the button to apply for the user's own
 * account; and the button that scans a guest's QR code.
 */
class GuestWifiNoInfoFragment : Fragment() {
    lateinit var mBinding: GuestWifiNoInfoBinding

    @JvmField
    val viewModel: Lazy<GuestWifiViewModel> = activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = GuestWifiNoInfoBinding.inflate(inflater, container)
        mBinding.content.actionButton.setOnClickListener(GuestWifiClickListener(this, 0))
        mBinding.content.qrButton.setOnClickListener(GuestWifiClickListener(this, 1))
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val showRecord = ViewActionHandler(this, 9)
        val model = viewModel.value
        model.mApplyResult.observe(viewLifecycleOwner) { showRecord.invoke(it) }
        // The user's own record, when the setting says there is one (as the home card asks for it).
        if (model.mApplyResult.value == null && model.wifiSetting.value?.guestSetting?.hasAccount == true) {
            model.applyGuestWifi(null, null, null, 2)
        }
    }
}

/** The form that applies guest Wi-Fi for a visitor, and the accounts applied for visitors. */
class GuestWifiInfoFragment : Fragment() {
    val logTag = "GuestWifiInfoFragment"
    lateinit var mBinding: RecyclerListBinding
    var adapter: GuestWifiRecordAdapter? = null
    private val viewModel: GuestWifiViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = RecyclerListBinding.inflate(inflater, container)
        adapter = GuestWifiRecordAdapter(this)
        mBinding.recyclerView.adapter = adapter
        return mBinding.recyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.guestRecords.observe(viewLifecycleOwner) { adapter?.setRecords(it?.items.orEmpty()) }
        viewModel.mApplyResult.observe(viewLifecycleOwner) { record ->
            if (record?.type == VISITOR) viewModel.requestGuestRecords()
        }
        viewModel.requestGuestRecords()
    }

    /** The form's apply: a visitor's mobile is required; the account is valid from start (ms). */
    fun apply(mobile: String, reason: Int, start: Long) {
        if (mobile.isEmpty()) {
            ToastUtils.showToast(0, getString(R.string.guest_wifi_mobile_empty))
            return
        }
        val code = adapter?.currentCountryCode ?: ""
        viewModel.applyGuestWifi("$code $mobile", reason, null, VISITOR, start / 1000)
    }

    /** Fills the form with a record's visitor, to apply for them again. */
    fun prefill(record: GuestWifiRecordBean) {
        mBinding.recyclerView.scrollToPosition(0)
        mBinding.recyclerView.post(RunnableDispatcher(7, this, record))
    }

    /** A record's password card, to show the visitor. */
    fun openRecord(record: GuestWifiRecordBean) {
        startActivity(Intent(requireContext(), GuestWifiPasswordActivity::class.java).putExtra("guest_wifi_pwd", record))
    }

    fun chooseCountryCode() {
        startActivityForResult(Intent(requireContext(), LoginV2CountryCodeActivity::class.java), REQUEST_COUNTRY_CODE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val code = data?.getStringExtra(LoginV2CountryCodeActivity.EXTRA_COUNTRY_CODE)
        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == Activity.RESULT_OK && code != null) {
            adapter?.updateCurrentCountryCode(code)
            adapter?.notifyItemChanged(0)
        }
    }

    companion object {
        /** The record type of an account applied for a visitor (2: the user's own). */
        const val VISITOR = 1
        const val REQUEST_COUNTRY_CODE = 1002
    }
}
