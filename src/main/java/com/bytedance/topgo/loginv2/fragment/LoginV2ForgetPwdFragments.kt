/*
 * Code steps of password recovery, reached from the password step once the account is known. The
 * abstract base checks an entered code through verifyForgetCode and forwards the server's next
 * step with the stored account, falling back to the address the code went to. It also starts the
 * code field's countdown when a send answer reports success. The email and SMS steps hand the code
 * field's click to a callback and observe sendCodeResult with observeNew, while the OTP step only
 * verifies. Each subclass supplies its activity-scoped LoginV2ViewModel as viewModel.
 */
package com.bytedance.topgo.loginv2.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.loginv2.activity.LoginV2CountryCodeActivity
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.view.ClearIconEditText
import com.bytedance.topgo.view.CodeInputLayout
import com.bytedance.topgo.view.LoadingButton
import com.sanqihuyu.corplink.R
import unnamed.ViewModelFactoryProducer
import unnamed.Callback
import unnamed.FeilianMobileBinding
import unnamed.LoginForgetPwdCallback
import unnamed.MultiCallbackDispatcher
import unnamed.ToastUtils

/**
 * A forgotten password's code step: a right code leads to the reset of the password (next step
 * "ForgetPassword", LoginV2ResetPwdActivity) of the account the password step looked up.
 */
abstract class LoginV2ForgetPwdFragment : LoginV2BaseFragment() {
    /**
     * Each subclass builds this with its own factory producer. It is activity-scoped, so
     * mCurrentAccount is the one the password step looked up.
     */
    abstract val viewModel: LoginV2ViewModel

    /** Sends the code's check; type is "email", "mobile" or "otp", account where the code went (or the account). */
    protected fun verify(button: LoadingButton, type: String, account: String, code: String) {
        // An empty code only shows a toast and sends no request.
        if (code.isEmpty()) {
            ToastUtils.showToast(R.string.login_mfa_code_empty)
            return
        }
        button.startLoading()
        viewModel.verifyForgetCode(type, account, code) {
            button.stopLoading()
            // The stored account takes precedence. Only when it is null is the typed target used;
            // the SMS step would then report the full phone number.
            performLoginResult(viewModel.mCurrentAccount ?: account, it)
        }
    }

    /** A sent code starts the countdown of the code field. */
    protected fun onCodeSent(result: CommonStringResultBean?, codeInput: CodeInputLayout) {
        // A null answer (a failed send) or any result other than "success" leaves the field
        // unchanged.
        if (result?.result == "success") {
            ToastUtils.showToast(R.string.login_forget_code_sent)
            codeInput.startCountdown()
        }
    }
}

/** A forgotten password's code by email: "get code" sends it to the typed address (MultiCallbackDispatcher 17). */
class LoginV2ForgetPwdMfaEmailFragment : LoginV2ForgetPwdFragment() {
    /**
     * Looks up the views of the email layout that the sign-in email step also inflates.
     */
    class Binding(root: View) {
        val title: TextView = root.findViewById(R.id.tv_login_title)
        val etEmail: ClearIconEditText = root.findViewById(R.id.email_input)
        val codeInput: CodeInputLayout = root.findViewById(R.id.code_input)
        val loginButton: LoadingButton = root.findViewById(R.id.login_button)
    }

    lateinit var mBinding: Binding
    val emptyEmailTip: String get() = getString(R.string.login_email_input_hint)
    override val viewModel: LoginV2ViewModel by activityViewModels(factoryProducer = { ViewModelFactoryProducer(this, 12)() as ViewModelProvider.Factory })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_login_v2_email, container, false)
        mBinding = Binding(root)
        mBinding.title.setText(R.string.login_forget_pwd_email_title)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBinding.codeInput.bindMobile("email")
        mBinding.codeInput.setOnCodeClickListener(Callback { MultiCallbackDispatcher(this, 17).onResult(it) })
        mBinding.loginButton.setOnButtonClicked {
            // Only the code is checked for emptiness before the request; the typed address goes as
            // it is.
            verify(mBinding.loginButton, "email", mBinding.etEmail.text.toString(), mBinding.codeInput.code)
        }
        // Only send answers set after this screen opened start the countdown.
        viewModel.sendCodeResult.observeNew { onCodeSent(it, mBinding.codeInput) }
    }
}

/**
 * A forgotten password's code by SMS to the typed number, whose country code is picked from the
 * server's list (LoginForgetPwdCallback, request 1002).
 */
class LoginV2ForgetPwdMfaMobileFragment : LoginV2ForgetPwdFragment() {
    lateinit var binding: FeilianMobileBinding
    override val viewModel: LoginV2ViewModel by activityViewModels(factoryProducer = { ViewModelFactoryProducer(this, 13)() as ViewModelProvider.Factory })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Reuses the sign-in SMS layout and binding, with its own title.
        binding = FeilianMobileBinding(inflater.inflate(R.layout.fragment_login_v2_mobile, container, false))
        binding.title.setText(R.string.login_forget_pwd_mobile_title)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.phoneInput.setOnCountryCodeClickListener { LoginForgetPwdCallback(this, 1).accept(null) }
        binding.codeInput.bindMobile("mobile")
        binding.codeInput.setOnCodeClickListener(Callback { LoginForgetPwdCallback(this, 0).accept(null) })
        binding.loginButton.setOnButtonClicked {
            // The target is allPhone from the phone field, together with the typed code.
            verify(binding.loginButton, "mobile", binding.phoneInput.allPhone, binding.codeInput.code)
        }
        viewModel.sendCodeResult.observeNew { onCodeSent(it, binding.codeInput) }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val countryCode = data?.getStringExtra(LoginV2CountryCodeActivity.EXTRA_COUNTRY_CODE)
        // Applies only the picker's RESULT_OK answer to request 1002 that carries a code; nothing
        // else is refreshed afterwards.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK && countryCode != null) {
            binding.phoneInput.countryCode = countryCode
        }
    }
}

/** A forgotten password's check by the account's one-time password (OTP). */
class LoginV2ForgetPwdMfaOTPFragment : LoginV2ForgetPwdFragment() {
    override val viewModel: LoginV2ViewModel by activityViewModels(factoryProducer = { ViewModelFactoryProducer(this, 14)() as ViewModelProvider.Factory })

    /**
     * All wiring happens here, because this step observes no LiveData and so needs no
     * viewLifecycleOwner.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_login_v2_mfa_input, container, false)
        view.findViewById<TextView>(R.id.tv_login_title).setText(R.string.login_forget_pwd_otp_title)
        val input = view.findViewById<EditText>(R.id.et_mfa_input)
        val button = view.findViewById<LoadingButton>(R.id.login_btn_next)
        // The stored account, or an empty string when none is stored, is sent with the typed OTP.
        button.setOnButtonClicked { verify(button, "otp", viewModel.mCurrentAccount ?: "", input.text.toString()) }
        return view
    }
}
