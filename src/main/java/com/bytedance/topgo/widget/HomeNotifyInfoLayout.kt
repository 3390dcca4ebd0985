package com.bytedance.topgo.widget

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bytedance.topgo.bean.WsNotifyMsgBean
import com.sanqihuyu.corplink.R
import unnamed.Navigator
import unnamed.ValueObserver

/**
 * The home page's notice strip: one line per notice (server pushes, the proxy warning, the device
 * registration notice); hidden when there is none. A notice of type "install_cert" asks the
 * listener to install the Wi-Fi certificate; a tap on another notice with a link opens the link
 * (Navigator).
 */
class HomeNotifyInfoLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private var installCertListener: ValueObserver? = null
    var isVpnOn = false

    init {
        orientation = VERTICAL
        visibility = View.GONE
    }

    fun setOnInstallCertListener(listener: ValueObserver?) {
        installCertListener = listener
    }

    fun updateNotifyList(list: List<WsNotifyMsgBean>?) {
        removeAllViews()
        list?.filter { !TextUtils.isEmpty(it.content) }?.forEach { msg ->
            val tv = TextView(context)
            tv.text = msg.content
            tv.setTextColor(ContextCompat.getColor(context, R.color.text_title_black))
            tv.setPadding(0, 8, 0, 8)
            if ("install_cert" == msg.type) {
                tv.setOnClickListener { installCertListener?.onValueChanged(true) }
            } else if (!TextUtils.isEmpty(msg.link) && context is Activity) {
                tv.setOnClickListener { Navigator.navigateTo(context as Activity, msg.link, msg.linkTitle) }
            }
            addView(tv)
        }
        visibility = if (childCount > 0) View.VISIBLE else View.GONE
    }

    fun updateVpnState(isOn: Boolean) {
        isVpnOn = isOn
    }

    fun onVpnConnected() {
        isVpnOn = true
    }

    fun onVpnStatusUpdate() {
    }

    fun onVpnDisconnected() {
        isVpnOn = false
    }
}
