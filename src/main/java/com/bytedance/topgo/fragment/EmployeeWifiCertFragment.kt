package com.bytedance.topgo.fragment

import com.bytedance.topgo.bean.WifiSettingBean
import com.sanqihuyu.corplink.R

/** The certificate (EAP-TLS) employee network. */
class EmployeeWifiCertFragment : PlaceholderFragment(R.string.employee_wifi_cert_title) {
    var wifiSetting: WifiSettingBean? = null

    fun showWifiSetting(setting: WifiSettingBean) {
        wifiSetting = setting
    }
}
