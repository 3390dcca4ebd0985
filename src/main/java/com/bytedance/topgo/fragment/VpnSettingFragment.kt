package com.bytedance.topgo.fragment

import com.bytedance.topgo.activity.adapter.VpnNodeAdapter
import com.bytedance.topgo.bean.VpnExportInfoBean
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sanqihuyu.corplink.R

/** The VPN settings page of the home navigation graph; its content is not written yet. */
class VpnSettingFragment : Fragment() {
    var selectedExport: VpnExportInfoBean? = null
    var splitNodeAdapter: VpnNodeAdapter? = null
    var fullNodeAdapter: VpnNodeAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_placeholder, container, false) as TextView
        view.setText(R.string.home_vpn_net_setting)
        return view
    }
}
