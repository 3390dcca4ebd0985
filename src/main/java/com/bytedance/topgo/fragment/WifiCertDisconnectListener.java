/*
 * Applies the result of a Wi-Fi disconnect request to an EmployeeWifiCertFragment, and does
 * nothing once its activity is no longer alive.
 */
package com.bytedance.topgo.fragment;

import com.sanqihuyu.corplink.R;

import unnamed.ActivityUtils;
import unnamed.DisconnectListener;
import unnamed.ToastUtils;

public final class WifiCertDisconnectListener implements DisconnectListener {

    public final EmployeeWifiCertFragment employeeWifiCertFragment;

    public WifiCertDisconnectListener(EmployeeWifiCertFragment fragment) {
        employeeWifiCertFragment = fragment;
    }

    @Override
    public final void onDisconnectFailed() {
        EmployeeWifiCertFragment fragment = employeeWifiCertFragment;
        if (!ActivityUtils.isActivityAlive(fragment.getActivity())) {
            return;
        }
        // The disconnect did not happen, so the state goes back to connected before the failure
        // toast is shown.
        fragment.setConnectState(EmployeeWifiCertFragment.CertConnectState.STEP_CONNECTED);
        String string = fragment.getString(R.string.employee_wifi_disconnect_fail);
        ToastUtils.showToast(0, string);
    }

    @Override
    public final void onDisconnected() {
        EmployeeWifiCertFragment fragment = employeeWifiCertFragment;
        if (!ActivityUtils.isActivityAlive(fragment.getActivity())) {
            return;
        }
        // A successful disconnect leaves the fragment in the not-connected state.
        fragment.setConnectState(EmployeeWifiCertFragment.CertConnectState.STEP_CONNECT_NO);
    }
}
