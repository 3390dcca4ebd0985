/*
 * Receives an activity launch that carries a URI, logs it, passes its full string to
 * Navigator.navigateTo and then closes itself.
 */
package com.bytedance.topgo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bytedance.topgo.base.BaseActivity;

import kotlin.jvm.internal.Intrinsics;
import unnamed.Logger;
import unnamed.Navigator;

public final class SchemeRouterActivity extends BaseActivity {

    /**
     * finish follows navigateTo, so this activity only relays the link.
     */
    private final void performRouter(Uri uri) {
        String url = uri.toString();
        Intrinsics.checkNotNullExpressionValue(url, "toString(...)");
        Navigator.navigateTo(this, url, null);
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StringBuilder builder = new StringBuilder("url = ");
        Intent intent = this.getIntent();
        Logger.debug("SchemeRouterActivity", builder.append(intent != null ? intent.getData() : null).toString());

        // Each path ends in finish: a missing intent or URI, a completed route, or an exception
        // from routing, which is logged first.
        try {
            Intent currentIntent = this.getIntent();
            if (currentIntent != null) {
                Uri uri = currentIntent.getData();
                if (uri != null) {
                    this.performRouter(uri);
                    return;
                }
            }

            this.finish();
        } catch (Exception e) {
            Logger.error("SchemeRouterActivity", "route failed", e);
            this.finish();
        }
    }
}
