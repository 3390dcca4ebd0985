/*
 * Shows one guest Wi-Fi record taken from the launching intent: Wi-Fi name, account, password and
 * a validity line, with taps that copy the account, the password or a combined text to the
 * clipboard. onCreate styles the window, inflates the layout and builds the binding by hand, then
 * reads the record, so initTitle and initPwdInfo run only after mBinding and mRecord are set. If
 * the "guest_wifi_pwd" extra is absent the screen finishes at once, and a missing required view
 * ends in a NullPointerException naming it.
 */
package com.bytedance.topgo.activity

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.sanqihuyu.corplink.R

import unnamed.ActivityGuestWifiPasswordBinding
import unnamed.ActivityUtils
import unnamed.ClipboardUtils
import unnamed.GuestWifiContentBinding
import unnamed.TitleBarBinding
import unnamed.ToastUtils

class GuestWifiPasswordActivity : BaseActivity() {
    /**
     * Stays null if the extra holds null, in which case initPwdInfo leaves every content view as
     * the layout defines it.
     */
    private var mRecord: GuestWifiRecordBean? = null

    /**
     * Assigned only in onCreate once all required views are found; reading it earlier throws.
     */
    private lateinit var mBinding: ActivityGuestWifiPasswordBinding

    private fun initPwdInfo() {
        mRecord?.let {
            mBinding.layoutContent.tvWifiName.text = it.wifiName
            mBinding.layoutContent.tvAccount.text = it.account
            mBinding.layoutContent.ivCopyAccount.visibility = View.VISIBLE
            // The lambda parameter is ignored so that it still refers to the record, not the
            // clicked view.
            mBinding.layoutContent.ivCopyAccount.setOnClickListener { _ ->
                ClipboardUtils.copy(it.account)
                ToastUtils.showToast(0, getString(R.string.guest_wifi_account_copy_success))
            }
            mBinding.layoutContent.ivCopyPassword.setOnClickListener { _ ->
                ClipboardUtils.copy(it.password)
                ToastUtils.showToast(0, getString(R.string.guest_wifi_password_copy_success))
            }
            mBinding.layoutContent.tvPassword.text = it.password
            mBinding.layoutContent.ivCopyPassword.visibility = View.VISIBLE
            mBinding.layoutContent.tvAction.visibility = View.GONE
            mBinding.layoutContent.tvCopy.text = getString(R.string.guest_wifi_password_copy)
            // Copies the Wi-Fi name, account and password together, filled into one string
            // resource in that order.
            mBinding.layoutContent.tvCopy.setOnClickListener { _ ->
                ClipboardUtils.copy(
                    getString(R.string.guest_wifi_account_pwd_text, it.wifiName, it.account, it.password)
                )
                ToastUtils.showToast(0, getString(R.string.guest_wifi_account_pwd_copy_success))
            }

            // Status 1: the guest account has not been activated yet
            if (it.status != null && 1 == it.status) {
                mBinding.layoutContent.tvValidity.setTextColor(Color.parseColor("#FF9A2E"))
                mBinding.layoutContent.tvValidity.setBackgroundResource(R.drawable.bg_fff0da_top_corner8)
                // Without a time the validity view is left as the layout defines it.
                it.time?.let { _ ->
                    val time = getString(R.string.guest_wifi_not_active_format) + ActivityUtils.formatDate(it.time!! * 1000,
                        getString(R.string.guest_wifi_record_date_format)
                    )
                    mBinding.layoutContent.tvValidity.text = time
                    mBinding.layoutContent.tvValidity.visibility = View.VISIBLE
                }
            } else if (it.expiration != null) {
                // Expiration is scaled by 1000 before formatting, so an absolute expiration wins
                // over time plus period.
                val ts = it.expiration!! * 1000
                val time = TopGoApplication.appContext.getString(R.string.guest_wifi_period) +
                        ActivityUtils.formatDate(ts, TopGoApplication.appContext.getString(R.string.guest_wifi_period_format))
                mBinding.layoutContent.tvValidity.text = time
                mBinding.layoutContent.tvValidity.visibility = View.VISIBLE
            } else if (it.time != null && it.period != null) {
                // The end is computed as period hours after time: period 2 and time 1000 give
                // 2*3600000 + 1000*1000 = 8200000. The 1000L literals keep the sum in Long
                // arithmetic.
                val ts = it.period!!.toInt() * 60 * 60 * 1000L + it.time!! * 1000L
                val time = TopGoApplication.appContext.getString(R.string.guest_wifi_period) +
                        ActivityUtils.formatDate(ts, getString(R.string.guest_wifi_period_format))
                mBinding.layoutContent.tvValidity.text = time
                mBinding.layoutContent.tvValidity.visibility = View.VISIBLE
            }
        }
    }

    private fun initTitle() {
        (mBinding.layoutTitleBar.clTitleBar.layoutParams as ConstraintLayout.LayoutParams).topMargin =
            ActivityUtils.getStatusBarHeight(TopGoApplication.appContext)
        mBinding.layoutTitleBar.tvTitle.text = getString(R.string.guest_wifi_password_title)
        mBinding.layoutTitleBar.tvBack.setOnClickListener { onBackPressed() }
        mBinding.layoutTitleBar.ivRight.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.setTransparentStatusBar(this)
        ActivityUtils.setStatusBarStyle(this, 112)
        ActivityUtils.applyWindowStyle(this)
        val view = LayoutInflater.from(
            this
        ).inflate(R.layout.activity_guest_wifi_password, null, false)
        // Bind the inflated layout, failing on any missing required view
        var missingId = R.id.iv_bg
        // Before each lookup missingId is set to that view's ID, so the exception names the first
        // absent view. iv_bg is only checked for presence and is not kept.
        if (ViewBindings.findChildViewById<ImageView>(view, R.id.iv_bg) != null) {
            missingId = R.id.iv_watermark
            val ivWatermark = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_watermark)
            if (ivWatermark != null) {
                missingId = R.id.layout_content
                val layoutContent = ViewBindings.findChildViewById<View>(view, R.id.layout_content)
                if (layoutContent != null) {
                    val contentBinding = GuestWifiContentBinding.bind(layoutContent)
                    val layoutTitleBar = ViewBindings.findChildViewById<View>(view, R.id.layout_titlebar)
                    if (layoutTitleBar != null) {
                        val titleBarBinding = TitleBarBinding.bind(layoutTitleBar)
                        val root = view as ConstraintLayout
                        mBinding = ActivityGuestWifiPasswordBinding(root, ivWatermark, contentBinding, titleBarBinding)
                        setContentView(root)
                        // The binding and content view are set before this check, so a missing
                        // extra still finishes with the layout attached.
                        if (!intent.hasExtra("guest_wifi_pwd")) {
                            finish()
                            return
                        }
                        mRecord = intent.getSerializableExtra("guest_wifi_pwd") as GuestWifiRecordBean?
                        initTitle()
                        initPwdInfo()
                        // The watermark is always hidden after the content is filled.
                        mBinding.ivWatermark.visibility = View.GONE
                        return
                    }
                    missingId = R.id.layout_titlebar
                }
            }
        }
        // Reached only when a lookup failed; the ID is turned into its resource name for the
        // message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
