package com.bytedance.topgo.base;

import android.webkit.WebView;

/** Holds the web view a web page screen shows. */
public class WebViewContainer {
    public final WebView webView;

    public WebViewContainer(WebView webView) {
        this.webView = webView;
    }
}
