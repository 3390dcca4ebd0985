package com.bytedance.topgo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.bytedance.topgo.bean.TenantConfigBean
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.loginv2.PasswordRules
import com.bytedance.topgo.loginv2.activity.LoginV2BaseActivity
import com.bytedance.topgo.loginv2.fragment.LoginV2BaseFragment
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.view.SetPasswordInputLayout
import com.bytedance.topgo.viewmodel.LoginViewModel
import com.sanqihuyu.corplink.R
import unnamed.ActivityViewModelFactory
import unnamed.ViewModelFactoryProducer
import unnamed.PerformUserInfoReference

/**
 * A new password in place of the initial one (arguments: pwd_rule, the tenant's config with its
 * password rule; forget_password). "Skip" shows when the server's step allows it (the sign-in view
 * model's canSkip) and asks the server to skip the step. Once set or skipped, the user's info is
 * fetched again and the sign-in ends (PerformUserInfoReference, MultiCallbackListener 7).
 */
class LoginPasswordSetFragment : LoginV2BaseFragment() {
    private val viewModel: LoginV2ViewModel by activityViewModels(factoryProducer = { ViewModelFactoryProducer(this, 4)() as ViewModelProvider.Factory })
    private val userViewModel: LoginViewModel by activityViewModels(factoryProducer = { ActivityViewModelFactory(requireActivity() as AppCompatActivity) })
    private lateinit var passwordInput: SetPasswordInputLayout
    private lateinit var confirmInput: SetPasswordInputLayout
    private lateinit var errorView: TextView
    private lateinit var submitButton: LoadingButton

    fun passwordViewModel(): LoginV2ViewModel = viewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_login_password_set, container, false)
        passwordInput = view.findViewById(R.id.set_password_input)
        confirmInput = view.findViewById(R.id.set_confirm_input)
        errorView = view.findViewById(R.id.tv_set_error)
        submitButton = view.findViewById(R.id.btn_set_submit)
        submitButton.setOnButtonClicked { submit() }
        val skipView = view.findViewById<TextView>(R.id.tv_set_skip)
        skipView.isVisible = viewModel.canSkip
        skipView.setOnClickListener { viewModel.skip(if (arguments?.getBoolean("forget_password") == true) "ForgetPassword" else "ChangeInitPassword") }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.resetPasswordResult.observeNew {
            submitButton.stopLoading()
            if (it != null) {
                userViewModel.getUserInfo()
            }
        }
        // the server's answer to Skip (a refusal sets nothing: its message shows, the page stays)
        viewModel.mLoginV2Result.observeNew { if (it != null) userViewModel.getUserInfo() }
        userViewModel.userInfo.observeNew { PerformUserInfoReference(this).invoke(it) }
    }

    /** The two entries must match and meet the tenant's rule; then the new password is sent. */
    private fun submit() {
        val config = arguments?.getSerializable("pwd_rule") as TenantConfigBean?
        val password = passwordInput.getText()
        passwordInput.setPwdBackground(R.drawable.bg_set_password_normal)
        confirmInput.setPwdBackground(R.drawable.bg_set_password_normal)
        var error = PasswordRules.check(requireContext(), password, config?.passwordLength ?: 0, config?.passwordRule)
        if (error != null) {
            passwordInput.setPwdBackground(R.drawable.bg_set_password_wrong)
        } else if (password != confirmInput.getText()) {
            error = getString(R.string.login_v2_password_not_same)
            confirmInput.setPwdBackground(R.drawable.bg_set_password_wrong)
        }
        errorView.isVisible = error != null
        errorView.text = error
        if (error == null) {
            submitButton.startLoading()
            viewModel.resetPassword(if (arguments?.getBoolean("forget_password") == true) "forget_password" else "feilian", password)
        }
    }

    /** The user with the new password: kept, and the sign-in ends (the activity's agreements, then MultiCallbackListener 7). */
    fun performUserInfo(info: UserInfo) {
        LoginV2BaseActivity.saveSignedUser(info)
        (activity as? LoginV2BaseActivity)?.performUserInfo(info)
    }
}
