package com.bytedance.topgo.loginv2.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.bean.PasswordRuleBean
import com.bytedance.topgo.loginv2.PasswordRules
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.view.SetPasswordInputLayout
import com.sanqihuyu.corplink.R
import unnamed.PageNavigator
import unnamed.ResetPwdClickListener
import unnamed.ToastUtils

/**
 * A new password for account: after a forgotten password's code (forgetPassword), or in place of
 * the initial password. The two entries must match and meet the server's rule; the server may let
 * the step be skipped (ResetPwdClickListener). A reset forgotten password leads back to sign-in; a
 * changed initial one ends the sign-in.
 */
class LoginV2ResetPwdActivity : LoginV2BaseActivity() {
    class Binding(root: View) {
        val backView: TextView = root.findViewById(R.id.tv_reset_back)
        val titleView: TextView = root.findViewById(R.id.tv_reset_title)
        val passwordInput: SetPasswordInputLayout = root.findViewById(R.id.reset_password_input)
        val confirmInput: SetPasswordInputLayout = root.findViewById(R.id.reset_confirm_input)
        val errorView: TextView = root.findViewById(R.id.tv_reset_error)
        val submitButton: LoadingButton = root.findViewById(R.id.btn_reset_submit)
        val skipView: TextView = root.findViewById(R.id.tv_reset_skip)
    }

    lateinit var mBinding: Binding
    /** A forgotten password (true) or the initial one (false). */
    var forgetPassword = false
    private var passwordRule: PasswordRuleBean? = null

    fun getViewModel(): LoginV2ViewModel = loginViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.activity_login_v2_reset_pwd, null)
        setContentView(root)
        mBinding = Binding(root)
        forgetPassword = intent.getBooleanExtra(EXTRA_FORGET_PASSWORD, false)
        passwordRule = intent.getSerializableExtra(EXTRA_PASSWORD_RULE) as PasswordRuleBean?
        val viewModel = getViewModel()
        viewModel.mCurrentAccount = intent.getStringExtra(EXTRA_ACCOUNT)
        mBinding.titleView.setText(if (forgetPassword) R.string.login_v2_reset_password_title else R.string.login_v2_init_password_title)
        mBinding.skipView.isVisible = intent.getBooleanExtra(EXTRA_CAN_SKIP, false)
        mBinding.backView.setOnClickListener(ResetPwdClickListener(this, 0))
        mBinding.submitButton.setOnButtonClicked(ResetPwdClickListener(this, 1))
        mBinding.skipView.setOnClickListener(ResetPwdClickListener(this, 2))
        viewModel.resetPasswordResult.observe(this) { onResetResult(it) }
        viewModel.mLoginV2Result.observe(this) { performLoginResult(viewModel.mCurrentAccount, it) }
        viewModel.userInfoData.observe(this) { performUserInfo(it) }
    }

    /** Whether the new password meets the server's rule; errorView tells what it lacks. */
    fun validateInput(): Boolean {
        mBinding.passwordInput.setPwdBackground(R.drawable.bg_set_password_normal)
        mBinding.confirmInput.setPwdBackground(R.drawable.bg_set_password_normal)
        val missing = PasswordRules.check(this, mBinding.passwordInput.getText(), passwordRule?.length ?: 0, passwordRule?.rule)
        mBinding.errorView.isVisible = missing != null
        mBinding.errorView.text = missing
        if (missing != null) {
            mBinding.passwordInput.setPwdBackground(R.drawable.bg_set_password_wrong)
        }
        return missing == null
    }

    private fun onResetResult(result: LoginV2Result?) {
        mBinding.submitButton.stopLoading()
        if (result == null) {
            return
        }
        if (forgetPassword) {
            ToastUtils.showToast(R.string.login_v2_reset_password_done)
            PageNavigator.navigate(this, 1, false)
            finish()
        } else {
            performLoginResult(getViewModel().mCurrentAccount, result)
        }
    }

    companion object {
        const val EXTRA_FORGET_PASSWORD = "forget_password"
        const val EXTRA_PASSWORD_RULE = "pwd_rule"
        const val EXTRA_CAN_SKIP = "can_skip"

        /** Opens the new password of account's sign-in with the server's step (its rule, and whether it may be skipped). */
        @JvmStatic
        fun start(from: Activity, account: String?, next: LoginV2Result.LoginV2NextBean, forgetPassword: Boolean, agreedKeys: IntArray?) {
            from.startActivity(Intent(from, LoginV2ResetPwdActivity::class.java)
                .putExtra(EXTRA_ACCOUNT, account)
                .putExtra(EXTRA_FORGET_PASSWORD, forgetPassword)
                .putExtra(EXTRA_PASSWORD_RULE, next.passwordRule)
                .putExtra(EXTRA_CAN_SKIP, next.canSkip)
                .putExtra(EXTRA_AGREED_KEYS, agreedKeys))
        }
    }
}
