package com.bytedance.topgo.viewmodel

import androidx.lifecycle.ViewModel
import unnamed.CustomLoginInfoCallback

/** Sign-in through an outside sign-in service. */
class ThirdLoginViewModel : ViewModel() {
    fun refreshCustomLoginInfoV2(callback: CustomLoginInfoCallback) {
        callback.onResult(null)
    }
}
