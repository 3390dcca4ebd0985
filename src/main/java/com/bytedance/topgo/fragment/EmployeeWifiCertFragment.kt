/*
 * Drives the certificate employee Wi-Fi screen as a four-state button held in connectStep. The
 * activity-scoped EmployeeWifiViewModel supplies the setting (through ViewActionHandler 6) and the
 * application result. showWifiSetting picks the target network, stores CSR data and sets the state
 * from whether a PKCS#12 is stored and whether the device is already on the network, then has the
 * server check the certificate through a CertValidCallback. onAction branches on the state: apply,
 * connect after a location permission request, or disconnect through WifiConnectHelper. Connect
 * and disconnect outcomes come back through listener objects that hold this fragment, and
 * showConnectError turns connect errors into toasts.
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
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr
import com.bytedance.topgo.viewmodel.EmployeeWifiViewModel
import com.sanqihuyu.corplink.R
import unnamed.CertRequestSp
import unnamed.CertValidCallback
import unnamed.EmployeeWifiCertBinding
import unnamed.PermissionUtils
import unnamed.ToastUtils
import unnamed.ViewActionHandler
import unnamed.WifiConnectHelper
import unnamed.WifiSettingCache
import unnamed.WifiStateCallback

/**
 * The certificate (EAP-TLS) employee network: the device certificate (the PKCS#12 stored when the
 * server issued it) is applied for when missing and checked with the server when present; the
 * network is joined with it, or left.
 */
class EmployeeWifiCertFragment : WifiSettingCache(), WifiStateCallback {
    /**
     * Set in onCreateView; any use before that throws.
     */
    lateinit var mBinding: EmployeeWifiCertBinding
    /**
     * The last setting shown, kept so that a successful application can redraw the screen from it.
     */
    var wifiSetting: WifiSettingBean? = null
    /** Set when the server said the stored certificate is expired or no longer matches the user. */
    var isCertInvalid = false
    @JvmField var wifiConnectHelper: WifiConnectHelper? = null
    /** The certificate network of the setting, and its backup tried when joining it fails. */
    @JvmField var targetSsid: String? = null
    /**
     * showWifiSetting refills it from each setting, so a new setting makes the backup available
     * again.
     */
    @JvmField var pendingSsid: String? = null
    /**
     * The network the pending permission request is for; onPermissionAllowed reads it once the
     * answer arrives.
     */
    private var connectingSsid: String? = null
    /**
     * Built on first use only.
     */
    val certRequestSp: CertRequestSp by lazy { CertRequestSp() }
    /**
     * Starts at the apply step, so the button applies until showWifiSetting finds a stored
     * certificate.
     */
    private var connectStep = CertConnectState.STEP_CSR_CONFIG_NO
    /**
     * Shared with the activity, so its LiveData values outlive this view and are replayed when the
     * view is rebuilt.
     */
    private val viewModel: EmployeeWifiViewModel by activityViewModels()

    enum class CertConnectState {
        /** No certificate, or one the server refuses: the button applies for a new one. */
        STEP_CSR_CONFIG_NO,
        STEP_CONNECT_NO,
        STEP_CONNECTING,
        STEP_CONNECTED
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = EmployeeWifiCertBinding.inflate(inflater, container)
        // The helper gets this fragment's lifecycleScope.
        wifiConnectHelper = WifiConnectHelper(requireActivity(), lifecycleScope)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mBinding.actionButton.setOnButtonClicked { onAction() }
        val showSetting = ViewActionHandler(this, 6)
        viewModel.wifiSetting.observe(viewLifecycleOwner) { showSetting.invoke(it) }
        viewModel.applyCertResult.observe(viewLifecycleOwner) { result ->
            if (result == 0) {
                isCertInvalid = false
                wifiSetting?.let { showWifiSetting(it) }
            } else {
                ToastUtils.showToast(0, getString(R.string.wifi_cert_config_requesting_busy1))
                setConnectState(CertConnectState.STEP_CSR_CONFIG_NO)
            }
        }
    }

    fun showWifiSetting(setting: WifiSettingBean) {
        wifiSetting = setting
        // A setting without an employee part is only kept; nothing on screen changes.
        val employee = setting.employeeSetting ?: return
        // What a certificate applied for here is issued to.
        viewModel.saveCsrInfo(employee)
        val ssids = employee.ssidList.orEmpty()
        // Prefers the first eap-tls network, else the first listed: [peap A, eap-tls B] gives B,
        // [peap A] gives A, and an empty list gives null.
        targetSsid = (ssids.firstOrNull { it.type == "eap-tls" } ?: ssids.firstOrNull())?.name
        pendingSsid = employee.backupSsid
        mBinding.tvSsid.text = targetSsid
        // A null or empty PKCS#12 means there is no certificate yet, and the server check is
        // skipped.
        if (certRequestSp.loadWifiCertPk12().isNullOrEmpty()) {
            mBinding.tips.setText(R.string.wifi_cert_none_tips)
            setConnectState(CertConnectState.STEP_CSR_CONFIG_NO)
            return
        }
        mBinding.tips.setText(R.string.wifi_cert_ready_tips)
        // The state is shown before the server check answers; the check's callback reaches this
        // fragment afterwards.
        setConnectState(if (isOn(targetSsid)) CertConnectState.STEP_CONNECTED else CertConnectState.STEP_CONNECT_NO)
        viewModel.checkCertValid(CertValidCallback(this))
    }

    private fun isOn(ssid: String?): Boolean {
        // Uses the application context's Wi-Fi and connectivity services.
        val context = requireContext().applicationContext
        return PermissionUtils.isAlreadyConnected(
            context.getSystemService(Context.WIFI_SERVICE) as WifiManager,
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            ssid
        )
    }

    private fun onAction() {
        // Each click acts on the current state; while connecting, clicks do nothing.
        when (connectStep) {
            CertConnectState.STEP_CSR_CONFIG_NO -> {
                mBinding.actionButton.startLoading()
                // Loading stops only when a later setConnectState runs, as the application result
                // observer does.
                viewModel.applyCert(true)
            }
            // With no target network, the click does nothing.
            CertConnectState.STEP_CONNECT_NO -> targetSsid?.let { connectToSsid(it) }
            CertConnectState.STEP_CONNECTED -> {
                mBinding.actionButton.startLoading()
                // The listener object reports the disconnect outcome back to this fragment.
                wifiConnectHelper?.doDisconnect(targetSsid.orEmpty(), WifiCertDisconnectListener(this))
            }
            CertConnectState.STEP_CONNECTING -> Unit
        }
    }

    fun setConnectState(state: CertConnectState) {
        connectStep = state
        // The connecting state only starts loading and leaves the label as it was.
        if (state == CertConnectState.STEP_CONNECTING) {
            mBinding.actionButton.startLoading()
            return
        }
        mBinding.actionButton.stopLoading()
        mBinding.actionButton.binding.labelView.setText(
            when (state) {
                CertConnectState.STEP_CSR_CONFIG_NO -> R.string.wifi_cert_apply
                CertConnectState.STEP_CONNECTED -> R.string.employee_wifi_disconnect
                else -> R.string.employee_wifi_connect
            }
        )
    }

    /** Joins ssid with the stored certificate once location permission is there. */
    fun connectToSsid(ssid: String) {
        // The backup network is tried once.
        if (ssid == pendingSsid) pendingSsid = null
        // Kept for onPermissionAllowed, which runs when the permission answer comes back.
        connectingSsid = ssid
        // This fragment is the callback for the permission answer.
        PermissionUtils.requestPermission(
            requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_WIFI_PERMISSION, this
        )
    }

    override fun onWifiPermissionResult(granted: Boolean) {
        if (granted) onPermissionAllowed() else onPermissionDenied()
    }

    override fun onPermissionAllowed() {
        // With no pending network there was no request from this screen, so nothing happens.
        val ssid = connectingSsid ?: return
        val employee = getEmployeeSetting()
        val pk12 = certRequestSp.loadWifiCertPk12()
        // Any missing piece, or a certificate the server refused, sends the user back to applying
        // instead of joining.
        if (employee == null || pk12.isNullOrEmpty() || isCertInvalid) {
            setConnectState(CertConnectState.STEP_CSR_CONFIG_NO)
            return
        }
        setConnectState(CertConnectState.STEP_CONNECTING)
        // A network that isn't in the setting's list is joined as not hidden.
        val isHide = employee.ssidList.orEmpty().firstOrNull { it.name == ssid }?.isHide ?: false
        // The identity is the CSR common name, else the account, else empty; the password argument
        // is empty, since EAP-TLS authenticates with the certificate.
        wifiConnectHelper?.doConnect(
            ssid, employee.csrInfo?.commonName ?: employee.account.orEmpty(), "",
            certRequestSp.rootCert.orEmpty(), pk12, true, WifiCertConnectListener(this),
            employee.trustedServerNames, employee.certDomainName, isHide, employee.trustedRootCaNames
        )
    }

    override fun onPermissionDenied() {
        // The button returns to connect so that the user can try again.
        setConnectState(CertConnectState.STEP_CONNECT_NO)
        onWifiPermissionDenied()
    }

    companion object {
        @JvmStatic
        fun showConnectError(fragment: EmployeeWifiCertFragment, error: WifiPeapConnErr) {
            // Each message is formatted with targetSsid. An old saved configuration has its own
            // text, and any error not listed gets the generic failure text.
            ToastUtils.showToast(
                0, fragment.getString(
                    when (error) {
                        WifiPeapConnErr.ERR_NO_PERMISSION -> R.string.employee_wifi_permission_denied
                        WifiPeapConnErr.ERR_ENABLE_WIFI -> R.string.employee_wifi_enable_fail
                        WifiPeapConnErr.ERR_OLD_CONFIG_EXIST -> R.string.employee_wifi_old_config_tips
                        else -> R.string.connectedFail
                    }, fragment.targetSsid
                )
            )
        }
    }
}
