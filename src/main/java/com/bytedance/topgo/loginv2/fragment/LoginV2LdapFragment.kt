/*
 * Runs the LDAP sign-in screen, with account and password fields, a heading showing the directory
 * name and a next button. onCreateView builds the binding by hand and stores it in mBinding.
 * onViewCreated then tags the activity-wide view model with the "ldap" platform, fills the heading
 * and hint, wires the button to submit and observes mLoginV2Result. submit checks both fields
 * locally before it starts the button's loading state and passes the credentials to
 * viewModel.loginByPwd.
 */
package com.bytedance.topgo.loginv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.view.ClearIconEditText
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.view.PasswordEditText
import com.sanqihuyu.corplink.R
import unnamed.ViewModelFactoryProducer
import unnamed.FragmentLoginV2LdapBinding
import unnamed.LayoutInflaterUtil
import unnamed.LdapResultCallback
import unnamed.ToastUtils

class LoginV2LdapFragment : LoginV2BaseFragment() {

    /**
     * Scoped to the host activity, so this fragment shares login state with the other login steps.
     */
    val viewModel: LoginV2ViewModel by activityViewModels(factoryProducer = { ViewModelFactoryProducer(this, 15)() as ViewModelProvider.Factory })
    /**
     * Assigned only in onCreateView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mBinding: FragmentLoginV2LdapBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with no parent and not attached; the fragment manager attaches the returned
        // root itself.
        val view = LayoutInflater.from(activity).inflate(R.layout.fragment_login_v2_ldap, null, false)
        // id reported when a required child view is missing from the layout
        var missingId = R.id.et_ldap_login_account
        // Each found view moves missingId on to the next lookup, so the exception names the first
        // absent view. For example, if the password input is absent, missingId is
        // password_input_ldap.
        val accountInput = ViewBindings.findChildViewById<ClearIconEditText>(view, R.id.et_ldap_login_account)
        if (accountInput != null) {
            missingId = R.id.login_btn_next
            val nextButton = ViewBindings.findChildViewById<LoadingButton>(view, R.id.login_btn_next)
            if (nextButton != null) {
                missingId = R.id.password_input_ldap
                val passwordInput = ViewBindings.findChildViewById<PasswordEditText>(view, R.id.password_input_ldap)
                if (passwordInput != null) {
                    missingId = R.id.tv_ldap_name
                    val ldapNameView = ViewBindings.findChildViewById<TextView>(view, R.id.tv_ldap_name)
                    if (ldapNameView != null) {
                        // Assumes the layout root is a ConstraintLayout; any other root would
                        // throw ClassCastException here.
                        val root = view as ConstraintLayout
                        this.mBinding = FragmentLoginV2LdapBinding(root, accountInput, nextButton, passwordInput, ldapNameView)
                        return root
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        // Reached only when one of the four lookups above returned null.
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set on every view creation, so the shared view model reflects this screen before any
        // submit.
        viewModel.mLoginPlatform = "ldap"
        var ldapName = viewModel.mLoginSettingData.value?.loginLdapName
        // A null setting value or an empty name both fall back to the localized default label.
        if (ldapName.isNullOrEmpty()) {
            ldapName = TopGoApplication.mInstance.getString(R.string.login_auth_ldap)
        }
        LayoutInflaterUtil.logWithTag("ldapName=", ldapName, "LoginV2LdapFragment")
        mBinding.tvLdapName.text = ldapName
        // The inner resource formats ldapName, and its result becomes the argument of the outer
        // account hint.
        val ldapHint = getString(R.string.login_account_input_hint, getString(R.string.login_hint_ldap, ldapName))
        mBinding.etLdapLoginAccount.hint = ldapHint

        mBinding.loginBtnNext.setOnButtonClicked {
            submit()
        }

        // Bound to viewLifecycleOwner, so the observer is dropped when the view is destroyed, not
        // the fragment.
        viewModel.mLoginV2Result.observe(viewLifecycleOwner, LdapResultCallback(this, 0))
    }

    fun submit() {
        val account = mBinding.etLdapLoginAccount.text.toString()
        // Only an empty string is rejected; whitespace-only input passes on to the request.
        if (account.isEmpty()) {
            ToastUtils.showToast(R.string.login_account_input_empty)
            return
        }
        val pwd = mBinding.passwordInputLdap.text.toString()
        if (pwd.isEmpty()) {
            ToastUtils.showToast(R.string.login_error_password_empty)
            return
        }
        // Loading starts only after both checks pass, so a rejected submit leaves the button
        // untouched.
        mBinding.loginBtnNext.startLoading()
        viewModel.loginByPwd("feilian", "ldap", account, pwd, LdapResultCallback(this, 1))
    }

}
