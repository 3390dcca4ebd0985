/*
 * Passkey second-factor step. A tap takes the account from the host LoginV2MfaActivity's view
 * model and the passkey id from the activity's intent extra. It then shows the activity's loading
 * dialog and hands both, with the activity and a LoginV2MfaCallback, to
 * PasskeyViewmodel.launchVerify.
 */
package com.bytedance.topgo.loginv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import com.bytedance.topgo.loginv2.activity.LoginV2MfaActivity
import com.bytedance.topgo.passkey.viewmodel.PasskeyViewmodel
import com.bytedance.topgo.view.LoadingButton
import com.sanqihuyu.corplink.R
import unnamed.ActivityViewModelFactory
import unnamed.LoginV2MfaCallback

/**
 * A passkey as the second factor: the device's passkey of the account signs the server's
 * challenge, and the server's answer leads on through LoginV2MfaCallback 1.
 */
class LoginV2MfaPasskeyFragment : LoginV2BaseFragment() {
    val TAG = "LoginV2MfaPasskeyFragment"
    val passkeyViewModel: PasskeyViewmodel by activityViewModels { ActivityViewModelFactory(requireActivity() as AppCompatActivity) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_login_v2_mfa_passkey, container, false)
        // The non-null assertion throws if the layout has no login_btn_next.
        view.findViewById<LoadingButton>(R.id.login_btn_next)!!.setOnButtonClicked { verify() }
        return view
    }

    fun verify() {
        val activity = activity as? LoginV2MfaActivity ?: return
        // The account comes from the activity's own view model; outside a LoginV2MfaActivity, or
        // without an account, a tap does nothing.
        val account = activity.viewModel.mCurrentAccount ?: return
        activity.showLoadingDialog()
        // The passkey id extra may be null and is passed on as it is.
        passkeyViewModel.launchVerify(account, activity.intent.getStringExtra(LoginV2MfaActivity.EXTRA_PASSKEY_UID), activity, LoginV2MfaCallback(activity, 1))
    }
}
