/*
 * Two screens of the account security navigation graph. The home screen reads the signed-in user's
 * name and email, the tenant configuration and the initial-password flag from the PreferenceStore
 * singleton. From these it shows or hides its two entries, which navigate to the password change
 * or the passkey list. The password change screen checks its three fields locally. Only when they
 * pass does it start the button's loading state and hand both passwords to
 * AccountViewModel.changePassword, whose changePwdResult LiveData carries the answer back to a
 * ViewActionHandler.
 */
package com.bytedance.topgo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.bean.TenantConfigBean
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.viewmodel.AccountViewModel
import com.sanqihuyu.corplink.R
import unnamed.ContentBinding
import unnamed.PreferenceStore
import unnamed.ViewActionHandler

/**
 * The home of account security: who is signed in, the password change (not offered when the
 * tenant turned passwords off; marked while the initial password is in use), and the passkeys when
 * the tenant's self-help offers them.
 */
class AccountSecurityHomeFragment : Fragment() {
    val TAG = "AccountSecurityHomeFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_account_security_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Every value below is read once, when the view is created, so a later change in the store
        // shows only after the view is rebuilt.
        val store = PreferenceStore.getInstance()
        view.findViewById<TextView>(R.id.tv_title).setText(R.string.account_security_home_title)
        // Back closes the whole activity, unlike the password screen's back, which pops the stack
        // back to here.
        view.findViewById<View>(R.id.tv_back).setOnClickListener { requireActivity().finish() }
        // With the null default, the name field is blank when nothing is stored.
        view.findViewById<TextView>(R.id.tv_account_name).text = store.getString("ur_full", null)
        view.findViewById<TextView>(R.id.tv_account_email).text = store.getString("ur_email", null)
        // A missing config, an object of another type or a null flag all count as passwords
        // enabled; only an explicit true hides the entry.
        val passwordDisable = (store.getObject("tenant_config", null) as? TenantConfigBean)?.passwordDisable == true
        view.findViewById<TextView>(R.id.tv_account_change_password).apply {
            visibility = if (passwordDisable) View.GONE else View.VISIBLE
            // The label is only replaced, never reset, so a view built while the initial password
            // is in use keeps the initial-password label.
            if (store.getBoolean("use_start_password")) text = getString(R.string.account_pwd_change_initial)
            setOnClickListener { findNavController().navigate(R.id.action_accountHomeFragment_to_pwdChangeFragment) }
        }
        view.findViewById<View>(R.id.tv_account_passkey).apply {
            // A null at any step (config, self-help, passkey, enable) hides the entry; only enable
            // == true shows it.
            val passkey = (store.getObject("tenant_config", null) as? TenantConfigBean)?.selfHelp?.passkey?.enable == true
            visibility = if (passkey) View.VISIBLE else View.GONE
            // Navigates by destination id, not by an action as the password entry does.
            setOnClickListener { findNavController().navigate(R.id.passkeyListFragment) }
        }
    }
}

/**
 * The password change: the old password and the new one twice; the server's answer goes to
 * ViewActionHandler kind 1 ("success" goes back home, anything else leaves the form).
 */
class AccountPasswordChangeFragment : Fragment() {
    /** The password form; its action button shows the loading state while the change is sent. */
    lateinit var pwdBinding: ContentBinding
    /**
     * Scoped to this fragment, so the change result isn't shared with other screens and ends with
     * the fragment.
     */
    private val viewModel: AccountViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_account_password_change, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Wraps the layout already inflated in onCreateView; the action button below comes from
        // this binding.
        pwdBinding = ContentBinding.bind(view)
        view.findViewById<TextView>(R.id.tv_title).setText(R.string.account_password_change_title)
        view.findViewById<View>(R.id.tv_back).setOnClickListener { findNavController().popBackStack() }
        val oldPassword = view.findViewById<EditText>(R.id.et_old_password)
        val newPassword = view.findViewById<EditText>(R.id.et_new_password)
        val confirmPassword = view.findViewById<EditText>(R.id.et_confirm_password)
        val error = view.findViewById<TextView>(R.id.tv_pwd_error)
        // The cast is needed for startLoading and throws if the layout holds another view type
        // there.
        val button = pwdBinding.actionButton as LoadingButton
        // One handler is made per view and reused for every emitted result.
        val onResult = ViewActionHandler(this, 1)
        // Observed with the view's lifecycle; a result the LiveData still holds is delivered again
        // when the view is rebuilt.
        viewModel.changePwdResult.observe(viewLifecycleOwner) { onResult.invoke(it) }
        button.setOnButtonClicked {
            // Checks run in order and the first failure wins: old empty, new "a", confirm "b"
            // shows the empty-field message, not the mismatch.
            val message = when {
                oldPassword.text.isEmpty() || newPassword.text.isEmpty() -> getString(R.string.account_pwd_empty)
                // The comparison is exact, so spaces count.
                newPassword.text.toString() != confirmPassword.text.toString() -> getString(R.string.login_v2_password_not_same)
                else -> null
            }
            error.text = message
            // A passing check clears and hides any earlier error.
            error.visibility = if (message == null) View.GONE else View.VISIBLE
            if (message == null) {
                // Loading starts before the request is sent; stopLoading is not called in this
                // class.
                button.startLoading()
                viewModel.changePassword(oldPassword.text.toString(), newPassword.text.toString())
            }
        }
    }
}
