/*
 * Fragments of the account-first sign-in, all sharing one activity-scoped LoginV2ViewModel. The
 * account step stores the trimmed account in mCurrentAccount. When the lookup answers, it moves to
 * the password, email-code or SMS-code step. Those steps read the shared state, send the secret
 * through the view model and hand any result to the host activity through performLoginResult.
 * Answers that arrive as LiveData are observed with observeNew, so a value left by an earlier
 * screen does not fire again, and every login request first waits for privacy consent through
 * withPrivacy.
 */
package com.bytedance.topgo.loginv2.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.bean.LookUpBean
import com.bytedance.topgo.fragment.LoginPasswordFragment
import com.bytedance.topgo.loginv2.activity.LoginV2CountryCodeActivity
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.view.ClearIconEditText
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.view.PasswordEditText
import com.bytedance.topgo.viewmodel.LoginViewModel
import com.sanqihuyu.corplink.R
import unnamed.ActivityViewModelFactory
import unnamed.ViewModelFactoryProducer
import unnamed.Callback
import unnamed.ClickDispatcher
import unnamed.FeilianEmailBinding
import unnamed.FeilianEmailCallback
import unnamed.FeilianMobileBinding
import unnamed.LoginV2FeilianMobileHandler
import unnamed.PhoneFragmentCallback
import unnamed.ToastUtils

/**
 * The account step of a sign-in with the company account: the server's lookup tells how the
 * account signs in, and the password, email-code or SMS-code step follows.
 */
class LoginV2FeilianFragment : LoginV2BaseFragment() {
    /**
     * Scoped to the activity, so the account written here is the one the later steps read.
     */
    val viewModel: LoginV2ViewModel by activityViewModels(factoryProducer = { ViewModelFactoryProducer(this, 9)() as ViewModelProvider.Factory })
    /**
     * A second activity-scoped view model; its lookUp LiveData carries the answer to lookup.
     */
    private val lookupViewModel: LoginViewModel by activityViewModels(factoryProducer = { ActivityViewModelFactory(requireActivity() as AppCompatActivity) })
    private lateinit var accountInput: ClearIconEditText
    private lateinit var nextButton: LoadingButton

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_login_v2_account, container, false)
        view.findViewById<TextView>(R.id.tv_login_title).setText(R.string.login_feilian_title)
        accountInput = view.findViewById(R.id.et_login_account)
        nextButton = view.findViewById(R.id.login_btn_next)
        return view
    }

    /**
     * Observers are registered here rather than in onCreateView because observeNew uses
     * viewLifecycleOwner, which exists only once the view has been created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        nextButton.setOnButtonClicked { submit() }
        // A lookUp answer left from an earlier visit is skipped; only the answer to this screen's
        // own request navigates.
        lookupViewModel.lookUp.observeNew { onLookUp(it) }
    }

    /**
     * An empty or blank account only shows a toast; otherwise the button keeps spinning until
     * onLookUp stops it.
     */
    fun submit() {
        val account = accountInput.text.toString().trim()
        if (account.isEmpty()) {
            ToastUtils.showToast(R.string.login_account_input_empty)
            return
        }
        nextButton.startLoading()
        lookupViewModel.lookup(account, false)
    }

    /** The first way the account signs in that this screen offers: password, then email or SMS code. */
    private fun onLookUp(bean: LookUpBean?) {
        // The spinner stops before the null checks, so a null answer or one without auth still
        // leaves the button usable.
        nextButton.stopLoading()
        val auth = bean?.auth ?: return
        // The account is read again from the field and stored before navigating, so the next
        // step's title and requests can use it.
        viewModel.mCurrentAccount = accountInput.text.toString().trim()
        // The order sets priority: an auth holding both "email" and "mobile" leads to the email
        // step, and one holding none of the three leaves the screen where it is.
        val destination = when {
            "password" in auth -> R.id.loginV2FeilianPwdFragment
            "email" in auth -> R.id.loginV2FeilianEmailFragment
            "mobile" in auth -> R.id.loginV2FeilianMobileFragment
            else -> return
        }
        findNavController().navigate(destination)
    }
}

/**
 * The password step of a sign-in with the company account (the account comes from the account
 * step). When the login settings allow, a forgotten password is reset, explained or linked
 * (ClickDispatcher 17); a reset leads to the first code step the settings name.
 */
class LoginV2FeilianPwdFragment : LoginPasswordFragment() {
    /**
     * The same activity-scoped instance the account step wrote mCurrentAccount into.
     */
    val loginV2ViewModel: LoginV2ViewModel by activityViewModels(factoryProducer = { ViewModelFactoryProducer(this, 11)() as ViewModelProvider.Factory })
    private lateinit var passwordInput: PasswordEditText
    private lateinit var loginButton: LoadingButton

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_login_v2_pwd, container, false)
        // The title shows the stored account, or an empty string when there is none.
        view.findViewById<TextView>(R.id.tv_login_title).text = getString(R.string.login_feilian_pwd_account, loginV2ViewModel.mCurrentAccount ?: "")
        passwordInput = view.findViewById(R.id.password_input)
        loginButton = view.findViewById(R.id.login_btn_next)
        loginButton.setOnButtonClicked { submit() }
        // The settings are read once, from the value already loaded when the view is made.
        val forget = loginV2ViewModel.mLoginSettingData.value?.forgetPassword
        val forgetView = view.findViewById<TextView>(R.id.tv_forget_password)
        // The link shows only when enable is exactly true; a missing forgetPassword section hides
        // it.
        forgetView.isVisible = forget?.enable == true
        forgetView.setOnClickListener(ClickDispatcher(17, forget, this))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // forgetLookUp comes from the view model returned by getViewModel(); only answers set
        // after this point lead to a code step.
        getViewModel().forgetLookUp.observeNew { onForgetLookUp(it) }
    }

    fun submit() {
        // Without an account from the account step, a tap does nothing.
        val account = loginV2ViewModel.mCurrentAccount ?: return
        val pwd = passwordInput.text.toString()
        if (pwd.isEmpty()) {
            ToastUtils.showToast(R.string.login_error_password_empty)
            return
        }
        withPrivacy {
            loginButton.startLoading()
            // The callback stops the spinner and forwards the result, which is null after a
            // refusal, to the host activity in every case.
            loginV2ViewModel.loginByPwd("feilian", "password", account, pwd) {
                loginButton.stopLoading()
                performLoginResult(account, it)
            }
        }
    }

    /** A known account's reset goes on with the first code method of the login settings (email, SMS or OTP). */
    private fun onForgetLookUp(bean: LookUpBean?) {
        // A null answer leaves the screen unchanged.
        bean ?: return
        val methods = loginV2ViewModel.mLoginSettingData.value?.forgetPassword?.mfaTypes.orEmpty()
        // The first supported entry of mfaTypes wins in the settings' order: ["otp","email"] leads
        // to the OTP step. Unknown types are passed over, and a list with none of the three means
        // no navigation.
        val destination = when (methods.firstOrNull { it == "email" || it == "mobile" || it == "otp" }) {
            "email" -> R.id.loginV2ForgetPwdMfaEmailFragment
            "mobile" -> R.id.loginV2ForgetPwdMfaMobileFragment
            "otp" -> R.id.loginV2ForgetPwdMfaOTPFragment
            else -> return
        }
        findNavController().navigate(destination)
    }
}

/**
 * Sign-in with a code sent by SMS to the phone number, whose country code is picked from the
 * server's list (LoginV2CountryCodeActivity, request 1002).
 */
class LoginV2FeilianMobileFragment : LoginV2BaseFragment() {
    val logTag = "LoginV2FeilianMobileFragment"
    lateinit var mBinding: FeilianMobileBinding
    /**
     * Activity-scoped, so sendCodeResult and the account are shared with the other sign-in steps.
     */
    val viewModel: LoginV2ViewModel by activityViewModels(factoryProducer = { ViewModelFactoryProducer(this, 10)() as ViewModelProvider.Factory })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = FeilianMobileBinding(inflater.inflate(R.layout.fragment_login_v2_mobile, container, false))
        mBinding.title.setText(R.string.login_feilian_mobile_title)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBinding.phoneInput.setOnCountryCodeClickListener { PhoneFragmentCallback(this, 2).accept(null) }
        mBinding.phoneInput.setOnPhoneChangedListener { PhoneFragmentCallback(this, 1).accept(it) }
        mBinding.codeInput.bindMobile("mobile")
        mBinding.codeInput.setOnCodeClickListener(Callback { PhoneFragmentCallback(this, 0).accept(it) })
        mBinding.loginButton.setOnButtonClicked { submit() }
        // Only send answers set after this screen opened reach the handler.
        viewModel.sendCodeResult.observeNew { LoginV2FeilianMobileHandler(this, 0).invoke(it) }
        // Called once at start so the get-code button and any running countdown match the current
        // number and the last send.
        refreshView()
    }

    /** The get-code button is enabled for a typed number, unless a code went out less than a minute ago. */
    fun refreshView() {
        mBinding.codeInput.setGetCodeEnabled(mBinding.phoneInput.phoneNum.isNotEmpty())
        // lastSmsSendTime lives on the application, so the 60-second window spans screens. A send
        // 45 000 ms ago restarts the countdown here, and one 70 000 ms ago does not.
        if (System.currentTimeMillis() - TopGoApplication.lastSmsSendTime < 60_000) {
            mBinding.codeInput.startCountdown()
        }
    }

    /**
     * The number is checked before the code, and only the first missing one is reported.
     */
    fun submit() {
        val phone = mBinding.phoneInput.phoneNum
        val code = mBinding.codeInput.code
        if (phone.isEmpty()) {
            ToastUtils.showToast(R.string.login_v2_phone_input_hint)
            return
        }
        if (code.isEmpty()) {
            ToastUtils.showToast(R.string.login_mfa_code_empty)
            return
        }
        withPrivacy {
            mBinding.loginButton.startLoading()
            // The request sends allPhone, while the empty check used phoneNum. The result and the
            // error each go to their own handler bound to this fragment, which must stop the
            // spinner.
            viewModel.loginByCode("feilian", "mobile", mBinding.phoneInput.allPhone, code,
                LoginV2FeilianMobileHandler(this, 1), LoginV2FeilianMobileHandler(this, 2))
        }
    }

    /**
     * The phone number stands in as the account for the activity's next step.
     */
    fun onLoginResult(phone: String, result: LoginV2Result?) {
        performLoginResult(phone, result)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val countryCode = data?.getStringExtra(LoginV2CountryCodeActivity.EXTRA_COUNTRY_CODE)
        // Only the country picker's answer (request 1002) with RESULT_OK and a non-null code
        // applies; a cancelled pick keeps the previous code.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK && countryCode != null) {
            mBinding.phoneInput.countryCode = countryCode
            PhoneFragmentCallback(this, 3).accept(null)
        }
    }
}

/** Sign-in with a code sent to the email address. */
class LoginV2FeilianEmailFragment : LoginV2BaseFragment() {
    lateinit var mBinding: FeilianEmailBinding
    /**
     * The Lazy itself is kept, and .value is read each time it is needed.
     */
    val viewModelLazy = activityViewModels<LoginV2ViewModel>(factoryProducer = { ViewModelFactoryProducer(this, 8)() as ViewModelProvider.Factory })
    val emailTip: String get() = getString(R.string.login_email_input_hint)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = FeilianEmailBinding(inflater.inflate(R.layout.fragment_login_v2_email, container, false))
        mBinding.title.setText(R.string.login_feilian_email_title)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = viewModelLazy.value
        viewModel.mCurrentAccount?.let { if ("@" in it) mBinding.emailInput.setText(it) }
        mBinding.codeInput.bindMobile("email")
        mBinding.codeInput.setOnCodeClickListener(Callback { FeilianEmailCallback(this, 0).accept(it) })
        mBinding.loginButton.setOnButtonClicked { submit() }
        // Only whether an answer arrived is passed on; a failed send sets null, which gives false.
        viewModel.sendCodeResult.observeNew { FeilianEmailCallback(this, 1).accept(it != null) }
    }

    /** A sent code starts the countdown; a failed send was already told. */
    fun onSendCodeResult() {
        // The LiveData's current value is read again, and only result "success" shows the toast
        // and starts the countdown.
        if (viewModelLazy.value.sendCodeResult.value?.result == "success") {
            ToastUtils.showToast(R.string.login_send_email_success)
            mBinding.codeInput.startCountdown()
        }
    }

    fun submit() {
        // The address is not trimmed, so any spaces typed are sent as they are.
        val email = mBinding.emailInput.text.toString()
        val code = mBinding.codeInput.code
        if (email.isEmpty()) {
            ToastUtils.showToast(0, emailTip)
            return
        }
        if (code.isEmpty()) {
            ToastUtils.showToast(R.string.login_mfa_code_empty)
            return
        }
        withPrivacy {
            mBinding.loginButton.startLoading()
            // Both the result and the error stop the spinner, but only a result is forwarded to
            // the activity.
            viewModelLazy.value.loginByCode("feilian", "email", email, code, {
                mBinding.loginButton.stopLoading()
                performLoginResult(email, it)
            }, { mBinding.loginButton.stopLoading() })
        }
    }
}
