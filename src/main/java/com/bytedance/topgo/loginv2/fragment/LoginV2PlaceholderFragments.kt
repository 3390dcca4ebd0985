package com.bytedance.topgo.loginv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.bytedance.topgo.fragment.placeholderView
import com.sanqihuyu.corplink.R

/** A sign-in step whose screen is not written yet: it shows its title only. */
open class LoginV2PlaceholderFragment(@StringRes private val titleId: Int) : LoginV2BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        placeholderView(inflater, container, titleId)
}

class LoginV2MfaPasskeyFragment : LoginV2PlaceholderFragment(R.string.login_mfa_passkey_title) {
    val TAG = "LoginV2MfaPasskeyFragment"
}
