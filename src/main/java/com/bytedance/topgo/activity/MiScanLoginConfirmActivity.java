package com.bytedance.topgo.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A partner's sign-in (MainActivity hands on its token, from_page "app_scheme" and callback): the
 * same confirmation as LoginScanResultActivity with the partner's kind; a given callback is opened
 * once the sign-in is confirmed.
 */
public class MiScanLoginConfirmActivity extends LoginScanResultActivity {
    @Override
    protected String scanType() {
        return "mi";
    }

    @Override
    protected void onAnswered(boolean confirmed) {
        String callback = getIntent().getStringExtra("callback");
        if (confirmed && !TextUtils.isEmpty(callback)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        }
    }
}
