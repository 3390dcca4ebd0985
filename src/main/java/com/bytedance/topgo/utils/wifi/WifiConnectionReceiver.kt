package com.bytedance.topgo.utils.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import unnamed.PermissionUtils

/**
 * Follows the supplicant state while one network is being joined: an authentication error gives
 * false, a completed association with [wifiSsid] (once it is connected) gives true.
 */
class WifiConnectionReceiver(
    private val callback: (Boolean) -> Unit,
    private val wifiManager: WifiManager
) : BroadcastReceiver() {
    var wifiSsid: String? = null
    var connectivityManager: ConnectivityManager? = null

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) {
            return
        }
        if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1) == WifiManager.ERROR_AUTHENTICATING) {
            callback(false)
            return
        }
        @Suppress("DEPRECATION")
        val state = intent.getParcelableExtra<SupplicantState>(WifiManager.EXTRA_NEW_STATE)
        if (state == SupplicantState.COMPLETED &&
            PermissionUtils.isAlreadyConnected(wifiManager, connectivityManager, wifiSsid)
        ) {
            callback(true)
        }
    }
}
