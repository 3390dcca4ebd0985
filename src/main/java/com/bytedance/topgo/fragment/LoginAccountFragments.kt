/*
 * Account sign-in screens share one base that takes a title, the login type sent with loginV1 and
 * the dispatcher kind for the agreement checkboxes; three subclasses fix those values. The base
 * shows the agreements of the activity-scoped LoginV2ViewModel and checks the account and
 * password. It calls loginV1 only when every agreement is consented to, going first through a
 * dialog on copies when some are not. loginV1's callback stops the button's loading and forwards
 * the answer. A separate password-step base exposes the activity's LoginViewModel.
 */
package com.bytedance.topgo.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.bytedance.topgo.bean.AgreementItemBean
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.bytedance.topgo.loginv2.fragment.LoginV2BaseFragment
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.view.ClearIconEditText
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.view.PasswordEditText
import com.bytedance.topgo.view.PrivacyCheckboxGroupLayout
import com.bytedance.topgo.viewmodel.LoginViewModel
import com.sanqihuyu.corplink.R
import unnamed.ActivityViewModelFactory
import unnamed.Callback
import unnamed.LoginV2ResultCallback
import unnamed.MultiCallbackDispatcher
import unnamed.MultiCallbackListener
import unnamed.ToastUtils

/**
 * Base of the account sign-in screens (login version "v1"): account, password and the sign-in
 * screen's agreements, whose checkboxes go to MultiCallbackDispatcher agreementKind. Signing in
 * asks for the agreements not yet consented to (MultiCallbackListener 4), then the answer goes to
 * LoginV2ResultCallback 3.
 */
open class LoginBaseAccountFragment(
    @StringRes private val titleId: Int,
    private val loginType: String,
    private val agreementKind: Int
) : Fragment() {
    /**
     * Activity-scoped, so the agreement list is shared with the activity's other fragments.
     */
    val viewModel: LoginV2ViewModel by activityViewModels(factoryProducer = { ActivityViewModelFactory(requireActivity() as AppCompatActivity) })
    /**
     * The views are set in onCreateView; submit and showAgreements use them and must not run
     * before it.
     */
    private lateinit var accountInput: ClearIconEditText
    private lateinit var passwordInput: PasswordEditText
    private lateinit var privacyLayout: PrivacyCheckboxGroupLayout
    private lateinit var loginButton: LoadingButton

    fun accountViewModel(): LoginV2ViewModel = viewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_login_account, container, false)
        // titleId comes from the subclass.
        view.findViewById<TextView>(R.id.tv_login_title).setText(titleId)
        accountInput = view.findViewById(R.id.et_account)
        passwordInput = view.findViewById(R.id.et_password)
        privacyLayout = view.findViewById(R.id.account_privacy_layout)
        loginButton = view.findViewById(R.id.btn_account_login)
        loginButton.setOnButtonClicked { submit() }
        // The agreements are drawn when the view is built and again after each confirm in the
        // dialog.
        showAgreements()
        return view
    }

    private fun showAgreements() {
        // Each checkbox change goes to the dispatcher with this subclass's kind.
        privacyLayout.setAgreements(viewModel.mCurrentAgreementBean?.agreementList, Callback { MultiCallbackDispatcher(this, agreementKind).onResult(it) })
    }

    fun submit() {
        // The account is trimmed; the password is kept as typed, spaces included.
        val account = accountInput.text.toString().trim()
        val pwd = passwordInput.text.toString()
        // The account is checked first, so with both fields empty only the account message shows.
        if (account.isEmpty()) {
            ToastUtils.showToast(R.string.login_account_input_empty)
            return
        }
        if (pwd.isEmpty()) {
            ToastUtils.showToast(R.string.login_error_password_empty)
            return
        }
        // An empty or missing list counts as all agreed, since all on an empty list is true.
        val items = viewModel.mCurrentAgreementBean?.agreementList.orEmpty()
        if (items.all { it.isAgreed }) {
            login(account, pwd)
            return
        }
        // The dialog works on copies; its confirm copies the choices back (MultiCallbackListener 4).
        val dialogLayout = PrivacyCheckboxGroupLayout(requireContext())
        // Each copy carries id, text, link and choice; the dialog's layout gets no change
        // callback.
        dialogLayout.setAgreements(items.map { item ->
            AgreementItemBean().also { it.id = item.id; it.copy = item.copy; it.link = item.link; it.isAgreed = item.isAgreed }
        }, null)
        // The null listener is replaced once the dialog shows; the button's default click, which
        // would dismiss the dialog, is no longer used, so the dialog stays open after confirm.
        val dialog = AlertDialog.Builder(requireContext()).setTitle(R.string.login_privacy_title).setView(dialogLayout)
            .setPositiveButton(R.string.login_privacy_agree, null).create()
        dialog.setOnShowListener {
            // The button exists only once the dialog is shown, so its listener is set here.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                MultiCallbackListener(4, dialogLayout, this).handleResult(dialog)
                showAgreements()
                // The originals are checked again after the copy-back; if any is still not agreed,
                // nothing is sent.
                if (items.all { it.isAgreed }) login(account, pwd)
            }
        }
        dialog.show()
    }

    private fun login(account: String, pwd: String) {
        // Outside LoginV2Activity nothing is sent and the button never starts loading.
        val host = activity as? LoginV2Activity ?: return
        loginButton.startLoading()
        // The button stops loading before the answer is handled, whatever the result.
        viewModel.loginV1(loginType, account, pwd) {
            loginButton.stopLoading()
            LoginV2ResultCallback(host, 3).invoke(it)
        }
    }
}

class LoginAccountFragment : LoginBaseAccountFragment(R.string.login_account_title, "feilian", 12)

class LoginAccountLdapFragment : LoginBaseAccountFragment(R.string.login_account_ldap_title, "ldap", 13)

class LoginAccountRadiusFragment : LoginBaseAccountFragment(R.string.login_account_radius_title, "radius", 14)

/**
 * Base of a password step: the account step's view model (its account), which also looks the
 * account up again when the password is forgotten (ClickDispatcher 17).
 */
open class LoginPasswordFragment : LoginV2BaseFragment() {
    /**
     * Built with the same factory as the account screens, scoped to the activity.
     */
    private val loginViewModel: LoginViewModel by activityViewModels(factoryProducer = { ActivityViewModelFactory(requireActivity() as AppCompatActivity) })

    /**
     * An accessor, because the delegated property is private.
     */
    fun getViewModel(): LoginViewModel = loginViewModel
}
