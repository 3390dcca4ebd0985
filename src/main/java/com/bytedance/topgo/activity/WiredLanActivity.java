package com.bytedance.topgo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bytedance.topgo.base.BaseActivity;
import com.bytedance.topgo.bean.WifiSettingBean;
import com.sanqihuyu.corplink.R;

import unnamed.ClickDispatcher;
import unnamed.ClipboardUtils;
import unnamed.TitleBarBinding;
import unnamed.ToastUtils;
import unnamed.WifiSettingCache;

/**
 * The wired (802.1X) network screen (the employee Wi-Fi screen's wired row opens it): how to sign
 * in to the wired network, and the account it asks for, copied with a tap.
 */
public class WiredLanActivity extends BaseActivity {
    /** ClickDispatcher's kind for the account row (its catch-all kind). */
    private static final int CLICK_ACCOUNT = 29;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wired_lan);
        TitleBarBinding titleBar = TitleBarBinding.bind(findViewById(R.id.layout_titlebar));
        titleBar.tvTitle.setText(R.string.title_wired_lan);
        titleBar.tvBack.setOnClickListener(v -> finish());
        titleBar.ivRight.setVisibility(View.GONE);
        WifiSettingBean setting = WifiSettingCache.loadWifiSetting();
        WifiSettingBean.EmployeeSetting wired = setting == null ? null : setting.getWiredSetting();
        if (wired == null) {
            return;
        }
        ((TextView) findViewById(R.id.tv_wired_account)).setText(wired.getAccount());
        findViewById(R.id.layout_wired_account).setOnClickListener(new ClickDispatcher(CLICK_ACCOUNT, this, wired));
    }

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
