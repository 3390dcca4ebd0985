package com.bytedance.topgo.activity.common

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.base.WebViewContainer
import com.sanqihuyu.corplink.R
import unnamed.Navigator
import unnamed.RunnableDispatcher
import unnamed.WebViewHolder

/**
 * A web page in the app (extras: title, url): the drawer's help page, scanned links, the http
 * links Navigator opens. The page loads once the view is laid out (RunnableDispatcher kind 2);
 * links stay in the view, the app's corplink:// links go to Navigator, back goes back a page first.
 */
open class CommonWebviewActivity : BaseActivity() {
    lateinit var container: WebViewContainer

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_webview)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title") ?: getString(R.string.title_webview)
        findViewById<View>(R.id.tv_back).setOnClickListener { onBackPressed() }
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url
                if ("corplink".equals(url.scheme, true)) {
                    Navigator.navigateTo(this@CommonWebviewActivity, url.toString(), null)
                    return true
                }
                return false
            }
        }
        container = WebViewContainer(webView)
        val url = intent.getStringExtra("url")
        if (!url.isNullOrEmpty()) {
            webView.post(RunnableDispatcher(2, WebViewHolder(container), url))
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (::container.isInitialized && container.webView.canGoBack()) {
            container.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        if (::container.isInitialized) container.webView.destroy()
        super.onDestroy()
    }
}
