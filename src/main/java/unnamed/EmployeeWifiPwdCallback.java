/*
 * Relays Wi-Fi connect, disconnect and permission results to the employee Wi-Fi fragment it holds,
 * updating that fragment's UI, its connecting flag and the shared "wifi_occupy" preference. The
 * four connection-result handlers first check that the fragment's activity is alive and otherwise
 * do nothing. onPermissionAllowed starts the sequence: it disables input, sets connecting to true,
 * puts the connect button into its loading state and passes the account, SSID name and decrypted
 * password to the fragment's connect helper. The result handlers later clear connecting and stop
 * the button's loading. The fragment's mBinding must be set before any handler runs, or an
 * uninitialized-property exception is thrown.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Dialog;
import android.view.View;
import org.greenrobot.eventbus.EventBus;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.topgo.bean.WifiSettingBean;
import com.bytedance.topgo.fragment.EmployeeWifiPwdFragment;
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr;
import com.bytedance.topgo.view.LoadingButton;
import com.bytedance.topgo.view.LoadingIndicatorView;
import com.sanqihuyu.corplink.R;

public final class EmployeeWifiPwdCallback implements WifiStateCallback, ConnectListener, DisconnectListener {
    public final EmployeeWifiPwdFragment fragment;

    public EmployeeWifiPwdCallback(EmployeeWifiPwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConnected() {
        Logger.log("EmployeeWifiPwdFragment");
        EmployeeWifiPwdFragment employeeWifiPwdFragment = this.fragment;
        // A dead activity means the result arrives after the screen is gone, so its UI and flags
        // are left untouched.
        if (ActivityUtils.isActivityAlive(employeeWifiPwdFragment.getActivity())) {
            employeeWifiPwdFragment.connecting = false;
            AppComponents.getInstance().getClass();
            // A successful connect sets the "wifi_occupy" flag. A disconnect also sets it, while a
            // disconnect failure or an old-config error clears it.
            PreferenceStore.get(4, "Global").putBoolean("wifi_occupy", true);
            employeeWifiPwdFragment.showConnectedState(true);
            EmployeeWifiPwdBinding employeeWifiPwdBinding = employeeWifiPwdFragment.mBinding;
            if (employeeWifiPwdBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                throw null;
            }
            employeeWifiPwdBinding.connectButton.stopLoading();
            ToastUtils.showToast(0, employeeWifiPwdFragment.getString(R.string.employee_wifi_connect_success));
            // Schedules a fragment task two seconds after the success toast, so the toast is
            // visible first.
            ThreadUtils.postDelayed(new FragmentTask(employeeWifiPwdFragment, 2), 2000L);
            // Broadcasts on the default EventBus, so the work happens in whichever subscribers are
            // registered for RemoveSsidEvent.
            EventBus.getDefault().post(new RemoveSsidEvent());
        }
    }

    @Override
    public void onConnectFailed(WifiPeapConnErr connectionError) {
        Intrinsics.checkNotNullParameter(connectionError, "connectionError");
        connectionError.toString();
        Logger.log("EmployeeWifiPwdFragment");
        EmployeeWifiPwdFragment employeeWifiPwdFragment = this.fragment;
        if (ActivityUtils.isActivityAlive(employeeWifiPwdFragment.getActivity())) {
            employeeWifiPwdFragment.connecting = false;
            employeeWifiPwdFragment.showConnectedState(false);
            EmployeeWifiPwdBinding employeeWifiPwdBinding = employeeWifiPwdFragment.mBinding;
            if (employeeWifiPwdBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                throw null;
            }
            employeeWifiPwdBinding.connectButton.stopLoading();
            // For an existing old configuration the flag is cleared and the fragment's own handler
            // takes over, so the generic error toast below is skipped.
            if (connectionError == WifiPeapConnErr.ERR_OLD_CONFIG_EXIST) {
                AppComponents.getInstance().getClass();
                PreferenceStore.get(4, "Global").putBoolean("wifi_occupy", false);
            }
            if (connectionError == WifiPeapConnErr.ERR_OLD_CONFIG_EXIST) {
                employeeWifiPwdFragment.handleOldConfigExists();
                return;
            }
            WifiSettingBean.EmployeeSetting.SSID ssid = employeeWifiPwdFragment.ssid;
            // A null ssid counts as not hidden. Only hidden networks get the dedicated failure
            // path; every other error becomes a toast built from the error value.
            if (ssid != null ? ssid.isHide() : false) {
                employeeWifiPwdFragment.handleHiddenSsidFailure();
            } else {
                ToastUtils.showToast(0, employeeWifiPwdFragment.getErrorMessage(connectionError));
            }
        }
    }

    @Override
    public void onDisconnected() {
        EmployeeWifiPwdFragment employeeWifiPwdFragment = this.fragment;
        if (ActivityUtils.isActivityAlive(employeeWifiPwdFragment.getActivity())) {
            AppComponents.getInstance().getClass();
            // A disconnect keeps the flag set even though the UI shows the disconnected state.
            PreferenceStore.get(4, "Global").putBoolean("wifi_occupy", true);
            // The button stops loading here as well as in the connect handlers, so it never stays
            // spinning after a disconnect.
            employeeWifiPwdFragment.showConnectedState(false);
            EmployeeWifiPwdBinding employeeWifiPwdBinding = employeeWifiPwdFragment.mBinding;
            if (employeeWifiPwdBinding != null) {
                employeeWifiPwdBinding.connectButton.stopLoading();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                throw null;
            }
        }
    }

    @Override
    public void onDisconnectFailed() {
        EmployeeWifiPwdFragment employeeWifiPwdFragment = this.fragment;
        // Unlike a successful disconnect, a failed one leaves the connected-state UI as it is and
        // only stops loading, clears the flag and shows a toast.
        if (ActivityUtils.isActivityAlive(employeeWifiPwdFragment.getActivity())) {
            EmployeeWifiPwdBinding employeeWifiPwdBinding = employeeWifiPwdFragment.mBinding;
            if (employeeWifiPwdBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                throw null;
            }
            employeeWifiPwdBinding.connectButton.stopLoading();
            AppComponents.getInstance().getClass();
            PreferenceStore.get(4, "Global").putBoolean("wifi_occupy", false);
            ToastUtils.showToast(0, employeeWifiPwdFragment.getString(R.string.employee_wifi_disconnect_fail));
        }
    }

    @Override
    public void onPermissionAllowed() {
        EmployeeWifiPwdFragment employeeWifiPwdFragment = this.fragment;
        // The permission dialog is dismissed before anything else, whatever the later checks
        // decide.
        Dialog dialog = employeeWifiPwdFragment.permissionDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // If permissions are still not ready, a tip is shown and the method returns before input
        // is disabled or the button starts loading.
        if (!PermissionUtils.isReady(employeeWifiPwdFragment.getActivity())) {
            employeeWifiPwdFragment.showEnableTip();
            return;
        }
        EmployeeWifiPwdBinding employeeWifiPwdBinding = employeeWifiPwdFragment.mBinding;
        if (employeeWifiPwdBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }
        employeeWifiPwdFragment.setInputEnabled(false);
        employeeWifiPwdFragment.connecting = true;
        String connectingText = employeeWifiPwdFragment.getString(R.string.employee_wifi_connecting);
        LoadingButton loadingButton = employeeWifiPwdBinding.connectButton;
        LoadingButtonBinding buttonBinding = loadingButton.binding;
        buttonBinding.labelView.setVisibility(View.GONE);
        LoadingIndicatorView indicatorView = buttonBinding.indicatorView;
        indicatorView.setVisibility(View.VISIBLE);
        TextView loadingTextView = buttonBinding.loadingTextView;
        loadingTextView.setVisibility(View.VISIBLE);
        loadingTextView.setText(connectingText);
        // Cancel any pending hide and show the indicator after a short delay.
        indicatorView.startTime = -1L;
        indicatorView.dismissed = false;
        indicatorView.removeCallbacks(indicatorView.delayedHide);
        // postedShow stops a second delayedShow from being queued when this runs again before the
        // first one fires.
        if (!indicatorView.postedShow) {
            indicatorView.postDelayed(indicatorView.delayedShow, 500L);
            indicatorView.postedShow = true;
        }
        // Making the root unclickable while loading blocks repeated taps from starting a second
        // connect.
        buttonBinding.root.setClickable(false);
        EmployeeWifiPwdBinding employeeWifiPwdBinding2 = employeeWifiPwdFragment.mBinding;
        if (employeeWifiPwdBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }
        String account = employeeWifiPwdBinding2.accountInput.getText().toString();
        String ssidName = employeeWifiPwdFragment.ssidName;
        WifiSettingBean.EmployeeSetting setting = WifiSettingCache.getEmployeeSetting();
        String decryptPassword = setting != null ? setting.getDecryptPassword() : null;
        // Validation runs after the loading UI is already up. An empty account, a null or empty
        // SSID name, or a missing setting or password shows a failure toast and stops the loading
        // animation.
        if (account.length() <= 0 || ssidName == null || ssidName.length() == 0 || decryptPassword == null || decryptPassword.length() <= 0) {
            ToastUtils.showToast(R.string.connectedFail);
            employeeWifiPwdBinding.connectButton.stopLoading();
            return;
        }
        WifiSettingBean.EmployeeSetting.SSID ssid = employeeWifiPwdFragment.ssid;
        boolean isHide = ssid != null ? ssid.isHide() : false;
        // With no connect helper, no connect is started.
        WifiConnectHelper wifiConnectHelper = employeeWifiPwdFragment.connectHelper;
        if (wifiConnectHelper != null) {
            WifiSettingBean.EmployeeSetting cachedSetting = WifiSettingCache.getEmployeeSetting();
            // The trusted server names come from a second cache read, so a missing setting passes
            // null. The hidden flag lets the helper handle a non-broadcast SSID, and
            // connectCallback receives the outcome.
            wifiConnectHelper.doConnect(ssidName, account, decryptPassword, "", "", false, employeeWifiPwdFragment.connectCallback, cachedSetting != null ? cachedSetting.getTrustedServerNames() : null, null, isHide, null);
        }
    }

    @Override
    public void onPermissionDenied() {
        WifiSettingCache baseFragment = this.fragment;
        Dialog dialog = baseFragment.permissionDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        baseFragment.onWifiPermissionDenied();
    }
}
