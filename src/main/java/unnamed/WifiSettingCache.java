package unnamed;

import android.app.Dialog;

import androidx.fragment.app.Fragment;

import com.bytedance.topgo.bean.WifiSettingBean;
import com.sanqihuyu.corplink.R;

/**
 * Base of the employee Wi-Fi pages: the Wi-Fi setting last stored ("guest_wifi_setting", written
 * where the setting arrives) and the location permission those pages need to join networks.
 */
public abstract class WifiSettingCache extends Fragment {
    /** The request code of the location permission the pages ask for. */
    public static final int REQUEST_WIFI_PERMISSION = 1201;

    /** A dialog shown about the permission while it is asked for, or null. */
    public Dialog permissionDialog;

    public static WifiSettingBean loadWifiSetting() {
        Object setting = PreferenceStore.getInstance().getObject("guest_wifi_setting", null);
        return setting instanceof WifiSettingBean ? (WifiSettingBean) setting : null;
    }

    public static WifiSettingBean.EmployeeSetting getEmployeeSetting() {
        WifiSettingBean setting = loadWifiSetting();
        return setting == null ? null : setting.getEmployeeSetting();
    }

    /** Without location permission no network can be joined: says so. */
    public void onWifiPermissionDenied() {
        if (getActivity() != null) {
            ToastUtils.showToast(0, getString(R.string.employee_wifi_permission_denied));
        }
    }

    /** The answer to the permission request made with REQUEST_WIFI_PERMISSION. */
    public abstract void onWifiPermissionResult(boolean granted);
}
