package com.bytedance.topgo.loginv2.fragment

import androidx.fragment.app.Fragment

/** Base of the sign-in steps' fragments. */
open class LoginV2BaseFragment : Fragment()
