/*
 * Receives the result of a network load and writes it into one of two view models: an activation
 * flow (type 0) or a login lookup flow (type 1). The constructor used decides the flow. showToast
 * means different things in each flow. In activation it gates the failure toast and the error
 * handling. In lookup it chooses between the forgetLookUp and lookUp live data for both results
 * and failures.
 */
package unnamed

import android.text.TextUtils
import com.bytedance.topgo.bean.ActivateInfoBean
import com.bytedance.topgo.bean.LookUpBean
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.viewmodel.ActivateViewModel
import com.bytedance.topgo.viewmodel.LoginViewModel
import com.sanqihuyu.corplink.R

internal class ViewModelLoadCallback : LoadCallback {
    /**
     * 0 comes from the activation constructor and 1 from the lookup one. Any other value would
     * take the lookup branches.
     */
    private var type: Int
    private var viewModel: BaseViewModel
    private var showToast = false

    constructor(viewModel: ActivateViewModel, showToast: Boolean) : super(viewModel) {
        type = 0
        this.viewModel = viewModel
        this.showToast = showToast
    }

    constructor(domainViewModel: LoginViewModel, viewModel: LoginViewModel, showToast: Boolean) :
        super(viewModel) {
        type = 1
        // The first argument is stored and receives the results, while the second is the one
        // passed to super.
        this.viewModel = domainViewModel
        this.showToast = showToast
    }

    override fun loadSuccess(body: Any?) {
        when (type) {
            0 -> {
                val bean = body as ActivateInfoBean?
                val act = viewModel as ActivateViewModel
                // A null bean or an empty domain counts as failure. Loading is hidden in both
                // branches.
                if (bean == null || TextUtils.isEmpty(bean.domain)) {
                    if (showToast) {
                        ToastUtils.showToast(R.string.activate_failed)
                    }
                    act.isShowLoading.value = false
                } else {
                    act.isShowLoading.value = false
                    act.pingResult.value = bean
                }
            }
            else -> {
                // A null response leaves both live data untouched.
                val response = body as BaseResponse<LookUpBean>?
                if (response != null) {
                    if (response.data.auth != null) {
                        // LinkedHashSet removes duplicates and keeps first-seen order, so [a, b,
                        // a] becomes [a, b].
                        val set = LinkedHashSet(response.data.auth)
                        response.data.auth = ArrayList(set)
                    }
                    if (showToast) {
                        (viewModel as LoginViewModel).forgetLookUp.setValue(response.data)
                    } else {
                        (viewModel as LoginViewModel).lookUp.setValue(response.data)
                    }
                }
            }
        }
    }

    override fun loadFail(e: Throwable) {
        when (type) {
            0 -> {
                (viewModel as ActivateViewModel).isShowLoading.value = false
                // Loading is hidden on every failure; the error itself is handled only when
                // showToast is set.
                if (showToast) {
                    (viewModel as ActivateViewModel).handleNetworkError(e)
                }
            }
            else -> {
                val vm: LoginViewModel = viewModel as LoginViewModel
                // The lookup flow always reports the error, unlike activation, and then posts null
                // to the chosen live data.
                vm.handleNetworkError(
                    e, vm.getResourceString(
                        R.string.login_get_config_error
                    ), true
                )
                if (showToast) {
                    vm.forgetLookUp.setValue(null)
                } else {
                    vm.lookUp.setValue(null)
                }
            }
        }
    }
}
