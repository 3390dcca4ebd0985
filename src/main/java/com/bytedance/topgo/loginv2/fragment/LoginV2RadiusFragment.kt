/*
 * RADIUS sign-in step: account and password are checked locally and sent through loginByRadius
 * once privacy consent is given. The result and the error go to LoginV2RadiusCallback instances
 * bound to this fragment, which can read mAccount; on success the view model also stores the
 * account as mCurrentAccount.
 */
package com.bytedance.topgo.loginv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.sanqihuyu.corplink.R
import unnamed.ViewModelFactoryProducer
import unnamed.LoginV2RadiusBinding
import unnamed.LoginV2RadiusCallback
import unnamed.MultiCallbackDispatcher
import unnamed.ToastUtils

/** RADIUS sign-in: account and password, then usually the RADIUS challenge (LoginV2RadiusChallengeActivity). */
class LoginV2RadiusFragment : LoginV2BaseFragment() {
    @JvmField
    val tag = "LoginV2RadiusFragment"
    lateinit var mBinding: LoginV2RadiusBinding
    /** The account of the sign-in under way. */
    @JvmField
    var mAccount: String? = null
    val viewModel: LoginV2ViewModel by activityViewModels(factoryProducer = { ViewModelFactoryProducer(this, 21)() as ViewModelProvider.Factory })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = LoginV2RadiusBinding(inflater.inflate(R.layout.fragment_login_v2_radius, container, false))
        mBinding.title.setText(R.string.login_radius_title)
        // The button goes through a MultiCallbackDispatcher bound to this fragment instead of
        // calling submit directly.
        mBinding.loginButton.setOnButtonClicked { MultiCallbackDispatcher(this, 24).onResult(null) }
        return mBinding.root
    }

    fun submit() {
        // The account is trimmed and the password is not, and the account is checked first.
        val account = mBinding.accountInput.text.toString().trim()
        val pwd = mBinding.passwordInput.text.toString()
        if (account.isEmpty()) {
            ToastUtils.showToast(R.string.login_account_input_empty)
            return
        }
        if (pwd.isEmpty()) {
            ToastUtils.showToast(R.string.login_error_password_empty)
            return
        }
        withPrivacy {
            // The account is stored only after consent and before the request, so the callbacks
            // see the account of this attempt.
            mAccount = account
            mBinding.loginButton.startLoading()
            viewModel.loginByRadius(account, pwd, LoginV2RadiusCallback(this, 0), LoginV2RadiusCallback(this, 1))
        }
    }
}
