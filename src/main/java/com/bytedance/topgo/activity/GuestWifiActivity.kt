package com.bytedance.topgo.activity

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.fragment.GuestWifiInfoFragment
import com.bytedance.topgo.fragment.GuestWifiNoInfoFragment
import com.bytedance.topgo.viewmodel.GuestWifiViewModel
import com.sanqihuyu.corplink.R
import unnamed.ActivityViewModelFactory
import unnamed.TitleBarBinding
import unnamed.WifiSettingCache

/**
 * Guest Wi-Fi (the home page's guest card opens it): the record last applied for above
 * (GuestWifiNoInfoFragment), the form for a visitor and the visitors' accounts below
 * (GuestWifiInfoFragment); both share the screen's GuestWifiViewModel.
 */
class GuestWifiActivity : BaseActivity() {
    private val viewModel: GuestWifiViewModel by viewModels { ActivityViewModelFactory(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guest_wifi)
        val titleBar = TitleBarBinding.bind(findViewById(R.id.layout_titlebar))
        titleBar.tvTitle.setText(R.string.guest_wifi_title)
        titleBar.tvBack.setOnClickListener { finish() }
        titleBar.ivRight.visibility = View.GONE
        // The setting the main screen stored: the guest network, whether the user has an account.
        viewModel.wifiSetting.value = WifiSettingCache.loadWifiSetting()
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.guest_no_info_container, GuestWifiNoInfoFragment())
                .add(R.id.guest_info_container, GuestWifiInfoFragment())
                .commit()
        }
    }
}
