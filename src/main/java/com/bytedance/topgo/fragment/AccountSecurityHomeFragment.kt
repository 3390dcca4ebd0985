package com.bytedance.topgo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.bean.TenantConfigBean
import com.sanqihuyu.corplink.R
import unnamed.PreferenceStore

/**
 * The home of account security: its entries, as the tenant's config (stored by the main screen)
 * allows: the password change unless passwords are disabled, the passkeys when the tenant's
 * self-help offers them.
 */
class AccountSecurityHomeFragment : Fragment() {
    val TAG = "AccountSecurityHomeFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_account_security_home, container, false)
        val config = PreferenceStore.getInstance().getObject("tenant_config", null) as TenantConfigBean?
        entry(view, R.id.tv_account_password, config?.passwordDisable != true, R.id.pwdChangeFragment)
        entry(view, R.id.tv_account_passkey, config?.selfHelp?.passkey?.enable == true, R.id.passkeyListFragment)
        return view
    }

    private fun entry(view: View, id: Int, shown: Boolean, destination: Int) {
        val entry = view.findViewById<View>(id)!!
        entry.isVisible = shown
        entry.setOnClickListener { findNavController().navigate(destination) }
    }
}
