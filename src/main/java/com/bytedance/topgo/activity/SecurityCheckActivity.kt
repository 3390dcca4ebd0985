/*
 * Runs SecurityChecker over the saved configs on a worker thread and shows the outcome on the main
 * thread, once on opening and again on each recheck tap. check posts a RunnableDispatcher carrying
 * the result to the main looper. onSecurityCheckResult stores the result, sets the summary and
 * rebuilds the item list from scratch. Each item's key is turned into a display name through
 * NAMES.
 */
package com.bytedance.topgo.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.SecurityCheckResultBean
import com.bytedance.topgo.utils.SecurityChecker
import com.sanqihuyu.corplink.R
import unnamed.RunnableDispatcher
import unnamed.ThreadUtils

/**
 * The device security checks the tenant asks for (kept by SecurityConfigViewModel), run again on
 * a worker when the screen opens and on "check again"; each check shows passed or failed
 * (RunnableDispatcher kind 13).
 */
class SecurityCheckActivity : BaseActivity() {
    /** The last check result shown. */
    var result: SecurityCheckResultBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security_check)
        findViewById<TextView>(R.id.tv_title).setText(R.string.title_security_check)
        findViewById<View>(R.id.tv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_security_recheck).setOnClickListener { check() }
        check()
    }

    private fun check() {
        // A handler on the main looper, because the check runs off the main thread and views may
        // only change on it.
        val main = Handler(Looper.getMainLooper())
        ThreadUtils.runOnWorkerThread {
            // A tap while a check is still running starts another; each run posts its own result,
            // and the last to arrive is what stays shown.
            main.post(RunnableDispatcher(13, this, SecurityChecker.check(this, SecurityChecker.savedConfigs())))
        }
    }

    companion object {
        /**
         * A key with no entry here is shown by its raw key, so an unknown check still gets a row.
         */
        private val NAMES = mapOf(
            "root" to R.string.security_item_root,
            "usb_debug" to R.string.security_item_usb_debug,
            "developer_mode" to R.string.security_item_developer_mode,
            "screen_lock" to R.string.security_item_screen_lock,
            "emulator" to R.string.security_item_emulator
        )

        @JvmStatic
        fun onSecurityCheckResult(activity: SecurityCheckActivity, result: SecurityCheckResultBean) {
            activity.result = result
            activity.findViewById<TextView>(R.id.tv_security_summary).setText(
                if (result.hasFailed()) R.string.security_check_failed else R.string.security_check_passed
            )
            val list = activity.findViewById<LinearLayout>(R.id.ll_security_items)
            // Cleared first, so a recheck replaces the rows instead of appending to them.
            list.removeAllViews()
            for (item in result.items) {
                val name = NAMES[item.key]?.let { activity.getString(it) } ?: item.key
                list.addView(TextView(activity).apply {
                    text = activity.getString(
                        R.string.security_check_item, name,
                        activity.getString(if (item.passed) R.string.security_item_passed else R.string.security_item_failed)
                    )
                    setTextColor(ContextCompat.getColor(activity, if (item.passed) R.color.text_green_vpn_delay else R.color.dialog_red_color))
                    // These padding values are raw pixels, not dp, so the spacing differs with
                    // screen density.
                    setPadding(0, 12, 0, 12)
                })
            }
        }
    }
}
