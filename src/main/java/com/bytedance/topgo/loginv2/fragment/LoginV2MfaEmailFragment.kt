/*
 * Runs the email step of multi-factor sign-in on the shared MFA layout. onCreateView inflates the
 * binding. onViewCreated sets the title and description, binds the code input to "email", wires
 * the code and next-button listeners and observes the send and verify results. It also requests a
 * code on entry unless the last email code went out within the past minute.
 */
package com.bytedance.topgo.loginv2.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.sanqihuyu.corplink.R
import unnamed.ViewModelFactoryProducer
import unnamed.ClickListener
import unnamed.EmailMfaCallback
import unnamed.FragmentLoginV2MfaBinding
import unnamed.MultiCallbackDispatcher

class LoginV2MfaEmailFragment : LoginV2BaseFragment() {

    lateinit var mBinding: FragmentLoginV2MfaBinding
    /**
     * Activity-scoped, so mCurrentSecEmail and mCurrentAccount come from earlier login steps.
     */
    val viewModel: LoginV2ViewModel by activityViewModels(factoryProducer = { ViewModelFactoryProducer(this, 17)() as ViewModelProvider.Factory })

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent; the binding's root becomes the fragment view.
        val viewBinding = FragmentLoginV2MfaBinding.inflate(LayoutInflater.from(activity))
        mBinding = viewBinding
        return viewBinding.root as ConstraintLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBinding.tlTitle.text = getString(R.string.otp_mfa_title_email)
        // TextUtils.isEmpty is true for both null and "", and either case shows the text without
        // an address.
        if (TextUtils.isEmpty(viewModel.mCurrentSecEmail)) {
            mBinding.tvMfaSec.text = getString(R.string.login_v2_mfa_email_desc_empty)
        } else {
            mBinding.tvMfaSec.text = getString(R.string.login_v2_mfa_email_desc, viewModel.mCurrentSecEmail)
        }
        mBinding.mfaCodeInputLayout.bindMobile("email")

        mBinding.mfaCodeInputLayout.setOnCodeClickListener(MultiCallbackDispatcher(this, 21))
        mBinding.loginBtnNext.setOnButtonClicked(ClickListener(this, 23))
        viewModel.sendMfaCodeResult.observe(viewLifecycleOwner, EmailMfaCallback(this, 0))
        // Both observers follow viewLifecycleOwner, so they stop when this view is destroyed.
        viewModel.verifyMfaCodeResult.observe(viewLifecycleOwner, EmailMfaCallback(this, 1))
        // send a code automatically only if the last one went out more than a minute ago
        if (System.currentTimeMillis() - TopGoApplication.lastEmailCodeSendTime > 60_000) {
            // With no current account nothing is sent. For example, a send 45,000 ms ago gives a
            // difference that is not above 60,000, so none goes out.
            viewModel.mCurrentAccount?.let {
                viewModel.sendMfaCode("feilian", "email", it)
            }
        }
    }

}
