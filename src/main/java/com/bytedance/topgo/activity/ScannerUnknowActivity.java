/*
 * Shows a scanned code that matched no known format, trimmed, in a single text view under the
 * scanner title.
 */
package com.bytedance.topgo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bytedance.topgo.base.BaseActivity;

import unnamed.BaseViewModel;

public class ScannerUnknowActivity extends BaseActivity {

    /**
     * Intent key under which the scanner passes the raw scanned text.
     */
    public static final String DATA_CODE = "code";

    private TextView tv_unknown_code;

    @Override
    public BaseViewModel initViewModel() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.sanqihuyu.corplink.R.layout.activity_scanner_unknow);
        initWindow(false, true, false, false);
        setToolbar(getString(com.sanqihuyu.corplink.R.string.function_common_scan), false);
        tv_unknown_code = (TextView) findViewById(com.sanqihuyu.corplink.R.id.tv_unknown_code);
        setUnknownCode(getIntent());
    }

    /**
     * A null intent or a missing code leaves the text view as the layout set it; otherwise
     * surrounding whitespace is trimmed before display.
     */
    private void setUnknownCode(Intent intent) {
        if (intent != null) {
            String unknownCode = intent.getStringExtra(DATA_CODE);
            if (unknownCode != null) {
                tv_unknown_code.setText(unknownCode.trim());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
