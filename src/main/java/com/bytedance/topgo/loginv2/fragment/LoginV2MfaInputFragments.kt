/*
 * Second-factor steps where the user types a value that the server checks. The subclasses differ
 * only in constructor arguments: the type sent, the title, the keyboard input type and the factory
 * producer argument. A submit needs a LoginV2MfaActivity host and a stored account, shows the
 * activity's loading dialog and hands the whole answer to a LoginV2MfaCallback bound to that
 * activity.
 */
package com.bytedance.topgo.loginv2.fragment

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.bytedance.topgo.loginv2.activity.LoginV2MfaActivity
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.view.LoadingButton
import com.sanqihuyu.corplink.R
import unnamed.ViewModelFactoryProducer
import unnamed.LoginV2MfaCallback
import unnamed.ToastUtils

/**
 * A second factor the user types in (type "otp" or "password"): the server checks it, and
 * LoginV2MfaCallback leads on.
 */
open class LoginV2MfaInputFragment(
    private val type: String,
    @StringRes private val titleId: Int,
    private val inputType: Int,
    private val factoryKind: Int
) : LoginV2BaseFragment() {
    val viewModel: LoginV2ViewModel by activityViewModels(factoryProducer = { ViewModelFactoryProducer(this, factoryKind)() as ViewModelProvider.Factory })
    lateinit var input: EditText
    lateinit var nextButton: LoadingButton

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_login_v2_mfa_input, container, false)
        view.findViewById<TextView>(R.id.tv_login_title).setText(titleId)
        input = view.findViewById(R.id.et_mfa_input)
        // Sets the keyboard and masking for this step's input type.
        input.inputType = inputType
        nextButton = view.findViewById(R.id.login_btn_next)
        nextButton.setOnButtonClicked { submit() }
        return view
    }

    fun submit() {
        // Outside a LoginV2MfaActivity, or with no account stored, a tap does nothing.
        val activity = activity as? LoginV2MfaActivity ?: return
        val account = viewModel.mCurrentAccount ?: return
        val code = input.text.toString()
        if (code.isEmpty()) {
            ToastUtils.showToast(R.string.login_mfa_code_empty)
            return
        }
        // The dialog belongs to the activity, and the callback bound to the activity receives the
        // answer from verifyMfa, which is null when the request failed.
        activity.showLoadingDialog()
        viewModel.verifyMfa("feilian", type, account, code, LoginV2MfaCallback(activity, 1))
    }
}

/**
 * A numeric keyboard for the one-time password.
 */
class LoginV2MfaOTPFragment : LoginV2MfaInputFragment("otp", R.string.login_mfa_otp_title, InputType.TYPE_CLASS_NUMBER, 19)

/**
 * A text keyboard with masked input for the password factor.
 */
class LoginV2MfaPasswordFragment : LoginV2MfaInputFragment("password", R.string.login_mfa_password_title,
    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, 20)
