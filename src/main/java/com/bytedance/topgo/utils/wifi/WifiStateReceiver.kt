/*
 * Filters Wi-Fi state broadcasts down to the disabled state and reports it to the listener; other
 * actions and states pass silently.
 */
package com.bytedance.topgo.utils.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import unnamed.WifiStateListener

/** Tells [listener] when Wi-Fi is switched off. */
class WifiStateReceiver(private val listener: WifiStateListener) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing state extra reads as -1, which matches no Wi-Fi state, so the listener stays
        // quiet.
        if (intent.action == WifiManager.WIFI_STATE_CHANGED_ACTION &&
            intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1) == WifiManager.WIFI_STATE_DISABLED
        ) {
            listener.onWifiDisable(true)
        }
    }
}
