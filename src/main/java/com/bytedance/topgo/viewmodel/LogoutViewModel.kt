package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.TokenBean
import unnamed.BaseViewModel

/** The sign-out's view model: the server's answer, null when it failed (ViewModelCallback kind 2). */
class LogoutViewModel(application: Application) : BaseViewModel(application) {
    val logoutResult = MutableLiveData<TokenBean?>()
}
