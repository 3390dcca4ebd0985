/*
 * Runs the PEAP employee Wi-Fi screen from the employee setting held by WifiSettingCache.
 * onViewCreated fills the account and password fields, selects the first network that isn't
 * eap-tls and, when there are several, lets a bottom sheet pick another. select records the choice
 * and reads whether the device is already on it. The connect button hands the click to
 * ClickDispatcher 4 when the page shows a connection, and otherwise asks for location permission
 * with an EmployeeWifiPwdCallback, which also serves as the disconnect listener. isConnected and
 * connecting together decide whether the account and the network can be edited.
 */
package com.bytedance.topgo.fragment

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.activity.adapter.WifiSsidBottomSheetAdapter
import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sanqihuyu.corplink.R
import unnamed.ClickDispatcher
import unnamed.DisconnectListener
import unnamed.EmployeeWifiPwdBinding
import unnamed.EmployeeWifiPwdCallback
import unnamed.MultiCallbackDispatcher
import unnamed.PermissionUtils
import unnamed.SsidSelector
import unnamed.ToastUtils
import unnamed.WifiConnectHelper
import unnamed.WifiSettingCache

/**
 * The employee (PEAP) Wi-Fi page: the network [ssidName] of the setting (a choice when it names
 * several), the account (editable, the setting's by default) and the setting's password (hidden
 * behind a tip when the setting hides it), and the button that connects or disconnects.
 */
class EmployeeWifiPwdFragment : WifiSettingCache(), SsidSelector {
    lateinit var mBinding: EmployeeWifiPwdBinding
    /**
     * No method here sets it; showConnectedState reads it to keep the inputs locked while a join
     * runs.
     */
    @JvmField var connecting = false
    /**
     * The chosen network, handed to the sheet to mark the current entry.
     */
    @JvmField var ssid: WifiSettingBean.EmployeeSetting.SSID? = null
    @JvmField var ssidName: String? = null
    @JvmField var connectHelper: WifiConnectHelper? = null
    /**
     * One object handles both the permission answer and the connect outcome.
     */
    lateinit var connectCallback: EmployeeWifiPwdCallback
    lateinit var disconnectListener: DisconnectListener
    /** Whether the page shows the network as joined (the button then disconnects). */
    var isConnected = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = EmployeeWifiPwdBinding.inflate(inflater, container, false)
        connectHelper = WifiConnectHelper(requireActivity(), lifecycleScope)
        connectCallback = EmployeeWifiPwdCallback(this)
        // The same object, so connect and disconnect results reach one place.
        disconnectListener = connectCallback
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without an employee setting, the view keeps its layout defaults and the button gets no
        // listener.
        val setting = getEmployeeSetting() ?: return
        mBinding.accountInput.setText(setting.account)
        // The password is never typed here; the field only shows the setting's value or the hidden
        // tip.
        mBinding.etPassword.isEnabled = false
        if (setting.hidePassword) {
            mBinding.etPassword.setText(getString(R.string.employee_wifi_password_hidden))
            // Tapping the tip goes to ClickDispatcher kind 5 with the setting.
            mBinding.etPassword.setOnClickListener(ClickDispatcher(5, this, setting))
        } else {
            mBinding.etPassword.setText(setting.password)
        }
        // Any type but eap-tls is kept, including a null type.
        val peapSsids = setting.ssidList.orEmpty().filter { it.type != "eap-tls" }
        // An empty list selects nothing, leaving ssid null and the label as the layout has it.
        peapSsids.firstOrNull()?.let { select(it) }
        // With a single network there is nothing to choose, so the label gets no click.
        if (peapSsids.size > 1) {
            mBinding.tvSsid.setOnClickListener { showSsidChoice(peapSsids) }
        }
        mBinding.connectButton.setOnButtonClicked { v ->
            if (isConnected) {
                ClickDispatcher(4, mBinding.connectButton, this).onClick(v)
            } else {
                // connectCallback receives the permission answer.
                PermissionUtils.requestPermission(
                    requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_WIFI_PERMISSION, connectCallback
                )
            }
        }
    }

    private fun showSsidChoice(ssids: List<WifiSettingBean.EmployeeSetting.SSID>) {
        val dialog = BottomSheetDialog(requireContext())
        val adapter = WifiSsidBottomSheetAdapter(ssids)
        // Marks the current network, which may be null.
        adapter.updateCurrentSsid(ssid)
        adapter.setOnItemClickListener { picked ->
            MultiCallbackDispatcher(this, 3).onResult(picked)
            dialog.dismiss()
        }
        // The sheet's content is a plain vertical list built in code.
        val list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        dialog.setContentView(list)
        dialog.show()
    }

    /** The network to join: shown, and the page shows whether the device is on it. */
    override fun select(ssid: WifiSettingBean.EmployeeSetting.SSID) {
        this.ssid = ssid
        // The name is kept on its own for the toasts and the connection check.
        ssidName = ssid.name
        mBinding.tvSsid.text = ssid.name
        val context = requireContext().applicationContext
        // Checked as soon as a network is chosen: picking one the device already uses turns the
        // button to disconnect.
        showConnectedState(
            PermissionUtils.isAlreadyConnected(
                context.getSystemService(Context.WIFI_SERVICE) as WifiManager,
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
                ssidName
            )
        )
    }

    override fun onWifiPermissionResult(granted: Boolean) {
        // Both answers go to connectCallback.
        if (granted) connectCallback.onPermissionAllowed() else connectCallback.onPermissionDenied()
    }

    fun showConnectedState(connected: Boolean) {
        isConnected = connected
        mBinding.connectButton.binding.labelView.setText(
            if (connected) R.string.employee_wifi_disconnect else R.string.employee_wifi_connect
        )
        // Inputs unlock only when the network is neither joined nor being joined.
        setInputEnabled(!connected && !connecting)
    }

    fun setInputEnabled(enabled: Boolean) {
        mBinding.accountInput.isEnabled = enabled
        mBinding.tvSsid.isEnabled = enabled
    }

    /** Location is off (or not allowed): networks can't be named or joined until it is on. */
    fun showEnableTip() {
        ToastUtils.showToast(0, getString(R.string.employee_wifi_location_tips))
    }

    /** A saved network of the same name that the app may not change: the user removes it in the system settings. */
    fun handleOldConfigExists() {
        ToastUtils.showToast(0, getString(R.string.employee_wifi_old_config_tips, ssidName))
    }

    /**
     * The hidden network could not be joined; the message names ssidName.
     */
    fun handleHiddenSsidFailure() {
        ToastUtils.showToast(0, getString(R.string.employee_wifi_hidden_ssid_fail, ssidName))
    }

    fun getErrorMessage(error: WifiPeapConnErr): String {
        // Unlike the certificate screen's messages, this one takes no network name and has no text
        // for an old saved configuration, which handleOldConfigExists covers.
        return getString(
            when (error) {
                WifiPeapConnErr.ERR_NO_PERMISSION -> R.string.employee_wifi_permission_denied
                WifiPeapConnErr.ERR_ENABLE_WIFI -> R.string.employee_wifi_enable_fail
                else -> R.string.connectedFail
            }
        )
    }
}
