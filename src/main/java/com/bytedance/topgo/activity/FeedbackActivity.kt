package com.bytedance.topgo.activity

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.viewmodel.FeedbackViewModel
import com.sanqihuyu.corplink.R
import unnamed.ToastUtils
import unnamed.ViewActionHandler

/**
 * Feedback to the company: the user's text and, when ticked, the app's logs zipped; the server's
 * answer (ViewActionHandler kind 8) closes the screen or shows why it failed.
 */
class FeedbackActivity : BaseActivity() {
    private val viewModel: FeedbackViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        findViewById<TextView>(R.id.tv_title).setText(R.string.title_feedback)
        findViewById<View>(R.id.tv_back).setOnClickListener { finish() }
        val content = findViewById<EditText>(R.id.et_feedback_content)
        val withLogs = findViewById<CheckBox>(R.id.cb_feedback_log)
        val onResponse = ViewActionHandler(this, 8)
        viewModel.feedbackResponse.observe(this) { onResponse.invoke(it) }
        findViewById<View>(R.id.btn_feedback_submit).setOnClickListener {
            val text = content.text.toString().trim()
            if (text.isEmpty()) {
                ToastUtils.showToast(0, getString(R.string.feedback_empty))
                return@setOnClickListener
            }
            showLoadingDialog()
            viewModel.sendFeedback(text, withLogs.isChecked)
        }
    }

    companion object {
        /** Taken: thanks and the screen closes; refused or not sent: the reason, and the text stays. */
        @JvmStatic
        fun onFeedbackResponse(activity: FeedbackActivity, response: BaseResponse<*>): Any {
            activity.hideLoadingDialog()
            if (response.code == 0) {
                ToastUtils.showToast(0, activity.getString(R.string.feedback_success))
                activity.finish()
            } else {
                ToastUtils.showToast(0, response.message ?: activity.getString(R.string.feedback_failed))
            }
            return Unit
        }
    }
}
