package com.bytedance.topgo.loginv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.fragment.placeholderView
import com.bytedance.topgo.view.ClearIconEditText
import com.sanqihuyu.corplink.R
import unnamed.ActivityPresenter

/** A sign-in step whose screen is not written yet: it shows its title only. */
open class LoginV2PlaceholderFragment(@StringRes private val titleId: Int) : LoginV2BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        placeholderView(inflater, container, titleId)
}

/** Reset password by email: the address field and the request of a code. */
class LoginV2ForgetPwdMfaEmailFragment : LoginV2PlaceholderFragment(R.string.login_forget_pwd_email_title) {
    class Binding(val etEmail: ClearIconEditText)

    lateinit var mBinding: Binding
    val emptyEmailTip: String get() = getString(R.string.login_v2_mfa_email_desc_empty)
    val viewModel: LoginV2ViewModel by activityViewModels(factoryProducer = { ActivityPresenter(requireActivity() as AppCompatActivity) })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = Binding(ClearIconEditText(requireContext()))
        return mBinding.etEmail
    }
}

class LoginV2ForgetPwdMfaMobileFragment : LoginV2PlaceholderFragment(R.string.login_forget_pwd_mobile_title)

class LoginV2ForgetPwdMfaOTPFragment : LoginV2PlaceholderFragment(R.string.login_forget_pwd_otp_title)

class LoginV2MfaPasskeyFragment : LoginV2PlaceholderFragment(R.string.login_mfa_passkey_title) {
    val TAG = "LoginV2MfaPasskeyFragment"
}
