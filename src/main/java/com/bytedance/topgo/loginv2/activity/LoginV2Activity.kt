package com.bytedance.topgo.loginv2.activity

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.activity.viewModels
import com.bytedance.topgo.bean.LoginAuthOrder
import com.bytedance.topgo.viewmodel.ThirdLoginViewModel

/** The sign-in screen. */
class LoginV2Activity : LoginV2BaseActivity() {
    val activityTag = "LoginV2Activity"
    val mThirdLoginViewModel: ThirdLoginViewModel by viewModels()
    /** The sign-in method the user chose. */
    var currentOrder: LoginAuthOrder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            text = title
        })
    }

    fun loginWithOrder(order: LoginAuthOrder) {
        currentOrder = order
    }
}
