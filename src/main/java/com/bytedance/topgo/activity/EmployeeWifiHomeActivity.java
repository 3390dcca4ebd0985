package com.bytedance.topgo.activity;

import com.bytedance.topgo.base.PlaceholderActivity;
import com.bytedance.topgo.bean.WifiSettingBean;

import kotlin.Unit;

/** Employee Wi-Fi: chooses the password or the certificate network by the server's setting. */
public class EmployeeWifiHomeActivity extends PlaceholderActivity {
    public WifiSettingBean wifiSetting;

    public static Object onWifiSetting(EmployeeWifiHomeActivity activity, WifiSettingBean setting) {
        activity.wifiSetting = setting;
        return Unit.INSTANCE;
    }
}
