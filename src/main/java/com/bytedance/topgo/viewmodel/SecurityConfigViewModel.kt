package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bytedance.topgo.bean.SecurityCheckResultBean
import com.bytedance.topgo.bean.SecurityConfig
import unnamed.BaseViewModel
import unnamed.CompareCallback
import unnamed.Consumer2
import unnamed.IndexedComparator
import unnamed.MainApi
import unnamed.PreferenceStore

/** The device security checks the tenant asks for. */
class SecurityConfigViewModel(application: Application) : BaseViewModel(application) {
    val securityConfigs = MutableLiveData<List<SecurityConfig>?>()
    val checkResult = MutableLiveData<SecurityCheckResultBean?>()

    fun getConfigAndCheck() {
        request(MainApi.get().getSecurityConfig(), Consumer2 { securityConfigs.value = it })
    }

    /** Keeps the enabled checks, highest level first, for the security check screen ("security_configs"). */
    fun checkSecurityConfigs(configs: List<SecurityConfig>?) {
        val enabled = configs.orEmpty().filter { it.enable }.sortedWith(IndexedComparator(CompareCallback { (it as SecurityConfig).level }, 2))
        PreferenceStore.getInstance().putObject(ArrayList(enabled), "security_configs")
    }

    companion object {
        /** Descending by the key (IndexedComparator's kinds other than 0 and 1). */
        @JvmStatic
        fun compareItems(key: CompareCallback, a: Any?, b: Any?): Int =
            compareValues(key.key(b), key.key(a))

        /** A finished security check. */
        fun onCheckResult(viewModel: SecurityConfigViewModel, result: SecurityCheckResultBean) {
            viewModel.checkResult.value = result
        }
    }
}
