/*
 * OkHttp interceptor that rewrites each outgoing request's headers. It sets Accept-Language from
 * the device locale and copies the csrf-token cookie into a header named after the cookie. It also
 * replaces User-Agent with the app's value and adds a knock-token header when one is saved.
 */
package com.bytedance.topgo.utils.http;

import android.text.TextUtils;

import com.bytedance.topgo.TopGoApplication;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Cookie;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.AppComponents;
import unnamed.Logger;
import unnamed.SpaKV;

public class HttpHeaderInterceptor implements Interceptor {
    private static String logTag = "HttpHeaderInterceptor";
    private SpaKV mSpaKV;

    public static String getLanguage() {
        String language;
        // Any locale whose language code contains "zh" gets zh-CN, including Traditional Chinese
        // regions; every other language gets en-US.
        if (Locale.getDefault().getLanguage().contains("zh")) {
            language = "zh-CN";
        } else {
            language = "en-US";
        }
        Logger.log(logTag);
        
        return language;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String language = getLanguage();
        Cookie cookie = null;
        try {
            // If the lookup fails or finds nothing, the request goes out without a CSRF header.
            cookie = AppComponents.getInstance().getCookie("csrf-token");
        } catch (Exception e) {
        }

        Request.Builder addHeader = request.newBuilder().header("Accept-Language", language);
        if (cookie != null) {
            addHeader.addHeader(cookie.name(), cookie.value());
        }
        
        // Removing first leaves a single User-Agent value; addHeader alone would append a second
        // one if the request already carried one.
        Request.Builder builder = addHeader.removeHeader("User-Agent").addHeader("User-Agent", TopGoApplication.userAgent);

        // The store wrapper is created on the first intercepted request and reused afterwards.
        if (this.mSpaKV == null) {
            this.mSpaKV = new SpaKV();
        }
        String knockToken = this.mSpaKV.store.getString("key_spa_auth_code", "");

        // The saved auth code defaults to an empty string, so no knock-token header is sent until
        // one is stored.
        if (!TextUtils.isEmpty(knockToken)) {
            builder.addHeader("knock-token", knockToken);
        }
        return chain.proceed(builder.build());
    }
}
