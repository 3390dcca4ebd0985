package com.bytedance.topgo.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.bean.SecurityCheckResultBean
import com.bytedance.topgo.bean.SecurityConfig
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.utils.SecurityChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.BaseViewModel
import unnamed.CompareCallback
import unnamed.ValueConsumer
import unnamed.IndexedComparator
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.source.AppConfigRepository
import unnamed.SecurityConfigCallback
import unnamed.PreferenceStore
import unnamed.RunnableDispatcher
import unnamed.SettingsApi

/** The device security checks the tenant asks for. */
class SecurityConfigViewModel(application: Application) : BaseViewModel(application) {
    val securityConfigs = MutableLiveData<List<SecurityConfig>?>()
    val checkResult = MutableLiveData<SecurityCheckResultBean?>()

    private val repository = AppConfigRepository()

    /** The stored checks stand in only until the server's first answer. */
    fun getConfigAndCheck() {
        repository.fetchSecurityConfig(object : SecurityConfigCallback {
            override fun onAnswer(answer: BaseResponse<List<SecurityConfig>>?, failure: Throwable?) {
                if (answer != null && answer.code == 0) {
                    securityConfigs.value = answer.data
                } else {
                    handleNetworkError(failure ?: ActionError(answer!!.code, answer.message, answer.action, answer.logoutReason), null, false)
                }
            }

            override fun onStored(stored: BaseResponse<List<SecurityConfig>>?) {
                if (securityConfigs.value == null) onAnswer(stored, null)
            }
        })
    }

    /**
     * Keeps the enabled checks, highest level first, for the security check screen
     * ("security_configs"), and runs them on a worker; the result comes back through
     * RunnableDispatcher kind 14.
     */
    fun checkSecurityConfigs(configs: List<SecurityConfig>?) {
        val enabled = configs.orEmpty().filter { it.enable }.sortedWith(IndexedComparator(CompareCallback { (it as SecurityConfig).level }, 2))
        PreferenceStore.getInstance().putObject(ArrayList(enabled), "security_configs")
        viewModelScope.launch(Dispatchers.Default) {
            val result = SecurityChecker.check(getApplication(), enabled)
            Handler(Looper.getMainLooper()).post(RunnableDispatcher(14, this@SecurityConfigViewModel, result))
        }
    }

    fun reportCheckResult(result: SecurityCheckResultBean) {
        request(SettingsApi.get().reportSecurityCheck(result), ValueConsumer { })
    }

    companion object {
        /** Descending by the key (IndexedComparator's kinds other than 0 and 1). */
        @JvmStatic
        fun compareItems(key: CompareCallback, a: Any?, b: Any?): Int =
            compareValues(key.key(b), key.key(a))

        /** A finished security check: shown to whoever observes checkResult, and reported to the server. */
        fun onCheckResult(viewModel: SecurityConfigViewModel, result: SecurityCheckResultBean) {
            viewModel.checkResult.value = result
            viewModel.reportCheckResult(result)
        }
    }
}
