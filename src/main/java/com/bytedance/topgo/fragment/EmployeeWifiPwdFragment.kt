package com.bytedance.topgo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import unnamed.DisconnectListener
import unnamed.EmployeeWifiPwdBinding
import unnamed.WifiConnectHelper

/**
 * The employee (PEAP) Wi-Fi page: account and password of the network [ssidName] and the connect
 * button. Connecting and disconnecting are not written yet.
 */
class EmployeeWifiPwdFragment : Fragment() {
    lateinit var mBinding: EmployeeWifiPwdBinding
    @JvmField var ssidName: String? = null
    @JvmField var connectHelper: WifiConnectHelper? = null
    lateinit var disconnectListener: DisconnectListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = EmployeeWifiPwdBinding.inflate(inflater, container, false)
        return mBinding.root
    }
}
