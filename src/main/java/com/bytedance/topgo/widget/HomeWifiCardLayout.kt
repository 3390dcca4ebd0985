package com.bytedance.topgo.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.sanqihuyu.corplink.R
import unnamed.Navigator
import unnamed.ValueObserver

/**
 * The home page's employee Wi-Fi card: shown while the employee Wi-Fi setting is enabled, a tap
 * opens the employee Wi-Fi screen. While an applied certificate waits to be installed it offers
 * the install, which goes to the listener HomeFragment sets.
 */
class HomeWifiCardLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    val tvInstallCert: TextView
    private var installCertListener: ValueObserver? = null

    init {
        orientation = VERTICAL
        visibility = View.GONE
        LayoutInflater.from(context).inflate(R.layout.layout_home_wifi_card, this, true)
        tvInstallCert = findViewById(R.id.tv_install_cert)
        tvInstallCert.setOnClickListener { installCertListener?.onValueChanged(true) }
        setOnClickListener { (context as? Activity)?.let { Navigator.openUrl(it, "corplink://employee_wifi") } }
    }

    fun setOnInstallCertListener(listener: ValueObserver?) {
        installCertListener = listener
    }

    fun update(enabled: Boolean, certToInstall: Boolean) {
        visibility = if (enabled) View.VISIBLE else View.GONE
        tvInstallCert.visibility = if (certToInstall) View.VISIBLE else View.GONE
    }

    /** A certificate was applied for and stored: offer its install. */
    fun onCertApplied() {
        tvInstallCert.visibility = View.VISIBLE
    }
}
