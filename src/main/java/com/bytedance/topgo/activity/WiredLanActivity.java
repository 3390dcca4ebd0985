package com.bytedance.topgo.activity;

import android.view.View;

import com.bytedance.topgo.base.PlaceholderActivity;
import com.bytedance.topgo.bean.WifiSettingBean;
import com.sanqihuyu.corplink.R;

import unnamed.ClipboardUtils;
import unnamed.ToastUtils;

/**
 * The wired (802.1X) network screen; its content is not written yet.
 */
public class WiredLanActivity extends PlaceholderActivity {

    /** A click on the employee account row copies the account the wired login asks for. */
    public static void onWiredLanClick(WiredLanActivity activity, WifiSettingBean.EmployeeSetting setting, View view) {
        String account = setting.getAccount();
        if (account == null || account.isEmpty()) {
            return;
        }
        ClipboardUtils.copy(account);
        ToastUtils.showToast(R.string.wired_lan_account_copied);
    }
}
