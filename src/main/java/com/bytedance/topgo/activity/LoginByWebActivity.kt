package com.bytedance.topgo.activity

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.loginv2.activity.LoginV2BaseActivity
import com.sanqihuyu.corplink.R
import unnamed.MultiCallbackListener
import unnamed.ResultCallback

/**
 * Sign-in on a web page the server names (next step "OpenWebview" or "GoToLink"). The page ends
 * the sign-in by leading to the server's home ("/"): the user's info is fetched, the agreements
 * signed, and MultiCallbackListener 6 hands the result to onSignResult.
 */
class LoginByWebActivity : LoginV2BaseActivity() {
    lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_by_web)
        webView = findViewById(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                onPageLink(request.url)

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = onPageLink(Uri.parse(url))
        }
        loginViewModel().userInfoData.observe(this) { performUserInfo(it) }
        val link = intent.getStringExtra(EXTRA_LINK)
        if (savedInstanceState == null && link != null) {
            webView.loadUrl(link)
        }
    }

    /** A link the page leads to: the server's home ends the sign-in; others load in the page. */
    private fun onPageLink(uri: Uri): Boolean {
        val page = Uri.parse(intent.getStringExtra(EXTRA_LINK) ?: return false)
        if (uri.host != page.host || uri.port != page.port) {
            return false
        }
        if (uri.path.orEmpty().ifEmpty { "/" } != LoginV2Result.LINK_HOME) {
            return false
        }
        showLoadingDialog()
        loginViewModel().getUserInfo()
        return true
    }

    override fun signedCallback(userInfo: UserInfo): ResultCallback = MultiCallbackListener(6, this, userInfo)

    companion object {
        const val EXTRA_LINK = "link"

        /** A signed-in user is kept and the main screen opens. */
        fun onSignResult(activity: LoginByWebActivity, userInfo: UserInfo?, signed: Boolean?) {
            if (userInfo != null && signed == true) {
                LoginV2BaseActivity.saveSignedUser(userInfo)
                LoginV2BaseActivity.openMainScreen(activity)
                activity.finish()
            }
        }
    }
}
