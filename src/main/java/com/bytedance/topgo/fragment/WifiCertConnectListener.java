/*
 * Handles the outcome of a certificate-based Wi-Fi connection for an EmployeeWifiCertFragment,
 * driving its connect state and messages. On success the flag in the fragment's CertRequestSp is
 * saved first, so it persists even if the screen is gone. After that, each path does nothing
 * unless the fragment's activity is alive. On failure, the SSID currently joined decides between
 * showing the error and connecting to a pending SSID.
 */
package com.bytedance.topgo.fragment;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr;
import com.sanqihuyu.corplink.R;

import unnamed.ActivityUtils;
import unnamed.CertRequestSp;
import unnamed.ConnectListener;
import org.greenrobot.eventbus.EventBus;
import unnamed.FragmentTask;
import unnamed.ThreadUtils;
import kotlin.jvm.internal.Intrinsics;
import unnamed.Logger;
import unnamed.RemoveSsidEvent;
import unnamed.ToastUtils;
import unnamed.TypedEvent;
import unnamed.WifiConnectHelper;

public final class WifiCertConnectListener implements ConnectListener {

    public final EmployeeWifiCertFragment employeeWifiCertFragment;

    public WifiCertConnectListener(EmployeeWifiCertFragment fragment) {
        employeeWifiCertFragment = fragment;
    }

    @Override
    public final void onConnected() {
        Logger.trace("EmployeeWifiCertFragment");
        EmployeeWifiCertFragment fragment = employeeWifiCertFragment;
        CertRequestSp certRequestSp = fragment.getCertRequestSp();
        try {
            SharedPreferences.Editor editor = certRequestSp.editor;
            // apply() writes asynchronously. A failure here is only logged, so the connected UI
            // still follows.
            editor.putBoolean(certRequestSp.keyConfigSuccess, true).apply();
        } catch (Exception e) {
            Logger.error(certRequestSp.tag, "failed to save isConfigSuccess = true", e);
        }
        if (!ActivityUtils.isActivityAlive(fragment.getActivity())) {
            return;
        }
        fragment.setConnectState(EmployeeWifiCertFragment.CertConnectState.STEP_CONNECTED);
        EventBus.getDefault().post(new TypedEvent(22));
        ToastUtils.showToast(0, TopGoApplication.instance.getString(R.string.employee_wifi_connect_success));
        // The FragmentTask built with 2 runs against the fragment 2000 ms later.
        ThreadUtils.postDelayed(new FragmentTask(fragment, 2), 2000L);
        // Sticky, so a subscriber that registers after this post still receives the
        // RemoveSsidEvent.
        EventBus.getDefault().postSticky(new RemoveSsidEvent());
    }

    @Override
    public final void onConnectFailed(WifiPeapConnErr connectionError) {
        Intrinsics.checkNotNullParameter(connectionError, "connectionError");
        Logger.info("EmployeeWifiCertFragment", "onConnectError " + connectionError);
        EmployeeWifiCertFragment fragment = employeeWifiCertFragment;
        if (ActivityUtils.isActivityAlive(fragment.getActivity())) {
            String ssid = null;
            WifiConnectHelper helper = fragment.wifiConnectHelper;
            if (helper != null) {
                ssid = helper.getCurrentSsid();
            }
            // A null helper gives a null SSID, which only matches a null targetSsid. Any mismatch
            // means the device is not on the target network, so the error is shown.
            if (!Intrinsics.areEqual(ssid, fragment.targetSsid)) {
                fragment.setConnectState(EmployeeWifiCertFragment.CertConnectState.STEP_CONNECT_NO);
                EmployeeWifiCertFragment.showConnectError(fragment, connectionError);
                return;
            }
            fragment.setConnectState(EmployeeWifiCertFragment.CertConnectState.STEP_CONNECT_NO);
            // TextUtils.isEmpty treats null as empty, so only a non-empty pendingSsid gets a new
            // connection attempt instead of an error message.
            if (TextUtils.isEmpty(fragment.pendingSsid)) {
                EmployeeWifiCertFragment.showConnectError(fragment, connectionError);
            } else {
                ssid = fragment.pendingSsid;
                if (ssid != null) {
                    fragment.connectToSsid(ssid);
                }
            }
        }
    }
}
