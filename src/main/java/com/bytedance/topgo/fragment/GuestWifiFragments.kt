package com.bytedance.topgo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.bytedance.topgo.activity.adapter.GuestWifiRecordAdapter
import com.bytedance.topgo.viewmodel.GuestWifiViewModel
import unnamed.GuestWifiClickListener
import unnamed.GuestWifiNoInfoBinding
import unnamed.RecyclerListBinding

/** The guest Wi-Fi record of this device: its account and password, or the button to apply. */
class GuestWifiNoInfoFragment : Fragment() {
    lateinit var mBinding: GuestWifiNoInfoBinding

    @JvmField
    val viewModel: Lazy<GuestWifiViewModel> = activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = GuestWifiNoInfoBinding.inflate(inflater, container)
        mBinding.content.actionButton.setOnClickListener(GuestWifiClickListener(this, 0))
        return mBinding.root
    }
}

/** The form that applies guest Wi-Fi for a visitor. */
class GuestWifiInfoFragment : Fragment() {
    val logTag = "GuestWifiInfoFragment"
    lateinit var mBinding: RecyclerListBinding
    var adapter: GuestWifiRecordAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = RecyclerListBinding.inflate(inflater, container)
        adapter = GuestWifiRecordAdapter()
        mBinding.recyclerView.adapter = adapter
        return mBinding.recyclerView
    }
}
