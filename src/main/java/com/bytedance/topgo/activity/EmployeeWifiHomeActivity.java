/*
 * Requests the Wi-Fi setting through EmployeeWifiViewModel. When a setting arrives, it is stored,
 * the page fragment for the employee network is picked, and the wired row is shown or hidden.
 * onWifiSetting runs for each emitted setting, so it replaces the fragment only when the wanted
 * class differs from the one shown, keeping the page's state across repeated emissions. Wi-Fi
 * permission results come to the activity and are forwarded to the current page when it implements
 * WifiSettingCache.
 */
package com.bytedance.topgo.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bytedance.topgo.base.BaseActivity;
import com.bytedance.topgo.bean.WifiSettingBean;
import com.bytedance.topgo.fragment.EmployeeWifiCertFragment;
import com.bytedance.topgo.fragment.EmployeeWifiPwdFragment;
import com.bytedance.topgo.viewmodel.EmployeeWifiViewModel;
import com.sanqihuyu.corplink.R;

import java.util.List;

import kotlin.Unit;
import unnamed.ActivityViewModelFactory;
import unnamed.PreferenceStore;
import unnamed.TitleBarBinding;
import unnamed.ViewActionHandler;
import unnamed.WifiSettingCache;

/**
 * Employee Wi-Fi (corplink://employee_wifi): asks the server for the Wi-Fi setting and shows the
 * certificate network (EmployeeWifiCertFragment) when the employee setting supports eap-tls, else
 * the password network (EmployeeWifiPwdFragment); with a wired setting, a row opens the wired
 * network's screen.
 */
public class EmployeeWifiHomeActivity extends BaseActivity {
    /**
     * The last setting received; null until the first one arrives.
     */
    public WifiSettingBean wifiSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_wifi_home);
        TitleBarBinding titleBar = TitleBarBinding.bind(findViewById(R.id.layout_titlebar));
        titleBar.tvTitle.setText(R.string.title_employee_wifi);
        titleBar.tvBack.setOnClickListener(v -> finish());
        titleBar.ivRight.setVisibility(View.GONE);
        EmployeeWifiViewModel viewModel = new ViewModelProvider(this, new ActivityViewModelFactory(this)).get(EmployeeWifiViewModel.class);
        ViewActionHandler onSetting = new ViewActionHandler(this, 7);
        viewModel.wifiSetting.observe(this, onSetting::invoke);
        // Starts the request; its answer comes through the observer registered just above.
        viewModel.getWifiSetting();
    }

    public static Object onWifiSetting(EmployeeWifiHomeActivity activity, WifiSettingBean setting) {
        activity.wifiSetting = setting;
        // The pages read the setting where the main screen keeps it.
        PreferenceStore.getInstance().putObject(setting, "guest_wifi_setting");
        WifiSettingBean.EmployeeSetting employee = setting.getEmployeeSetting();
        // A missing employee setting or a missing type list falls back to the password page; only
        // the exact string "eap-tls" selects the certificate page.
        List<String> types = employee == null ? null : employee.getSupportAuthTypes();
        Class<? extends Fragment> page = types != null && types.contains("eap-tls")
                ? EmployeeWifiCertFragment.class : EmployeeWifiPwdFragment.class;
        Fragment current = activity.getSupportFragmentManager().findFragmentById(R.id.employee_wifi_container);
        // Replaced only when the class changes, so a second emission of the same kind keeps the
        // existing fragment and its state.
        if (current == null || current.getClass() != page) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.employee_wifi_container, page, null)
                    .commit();
        }
        WifiSettingBean.EmployeeSetting wired = setting.getWiredSetting();
        TextView wiredRow = activity.findViewById(R.id.tv_wired);
        // Visible only when a wired setting exists and its enable flag is exactly TRUE; a null
        // flag hides the row just as false does.
        wiredRow.setVisibility(wired != null && Boolean.TRUE.equals(wired.getEnable()) ? View.VISIBLE : View.GONE);
        // The listener is set on every emission whatever the visibility; a hidden row gets no
        // taps.
        wiredRow.setOnClickListener(v -> activity.startActivity(new Intent(activity, WiredLanActivity.class)));
        return Unit.INSTANCE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.employee_wifi_container);
        // Forwarded only for the Wi-Fi request code and only to a page that implements
        // WifiSettingCache. Granted means a non-empty result whose first entry is granted, so a
        // cancelled request with empty arrays counts as denied.
        if (requestCode == WifiSettingCache.REQUEST_WIFI_PERMISSION && page instanceof WifiSettingCache) {
            ((WifiSettingCache) page).onWifiPermissionResult(
                    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
