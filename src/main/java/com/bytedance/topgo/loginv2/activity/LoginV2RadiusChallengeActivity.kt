/*
 * The screen reads the account from its intent and shows the challenge layout. Its back and submit
 * buttons go to the same listener type with selectors 0 and 1. It waits for the shared sign-in
 * view model's user info to end the sign-in.
 */
package com.bytedance.topgo.loginv2.activity

import android.os.Bundle
import androidx.activity.viewModels
import com.bytedance.topgo.viewmodel.LoginViewModelKt
import com.sanqihuyu.corplink.R
import unnamed.ActivityViewModelFactory
import unnamed.LoginV2RadiusChallengeClickListener
import unnamed.RadiusChallengeBinding

/** The RADIUS challenge of account's sign-in: the user answers it (LoginV2RadiusChallengeClickListener). */
class LoginV2RadiusChallengeActivity : LoginV2BaseActivity() {
    lateinit var binding: RadiusChallengeBinding
    @JvmField
    var account: String? = null
    @JvmField
    val viewModelLazy: Lazy<LoginViewModelKt> = viewModels<LoginViewModelKt> { ActivityViewModelFactory(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        account = intent.getStringExtra(EXTRA_ACCOUNT)
        binding = RadiusChallengeBinding(layoutInflater.inflate(R.layout.activity_login_v2_radius_challenge, null))
        setContentView(binding.root)
        binding.backButton.setOnClickListener(LoginV2RadiusChallengeClickListener(this, 0))
        binding.submitButton.setOnButtonClicked(LoginV2RadiusChallengeClickListener(this, 1))
        // performUserInfo signs any agreements passed in the intent before the user is saved and
        // the main screen opens.
        loginViewModel().userInfoData.observe(this) { performUserInfo(it) }
    }
}
