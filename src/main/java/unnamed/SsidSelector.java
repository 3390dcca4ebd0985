package unnamed;

import com.bytedance.topgo.bean.WifiSettingBean;

/** Takes the Wi-Fi network the user picked from a list of SSIDs. */
public interface SsidSelector {
    void select(WifiSettingBean.EmployeeSetting.SSID ssid);
}
