/*
 * Adapts one load callback to one of three view models, chosen by type: 0 for About, 1 for
 * Activate, and any other value for Logout. Success and failure are both written into that view
 * model's live values.
 */
package unnamed

import android.text.TextUtils

import com.bytedance.topgo.bean.TokenBean
import com.bytedance.topgo.bean.UserPrivacyBean
import com.bytedance.topgo.bean.VpnSettingBean
import com.bytedance.topgo.viewmodel.AboutViewModel
import com.bytedance.topgo.viewmodel.ActivateViewModel
import com.bytedance.topgo.viewmodel.LogoutViewModel

class ViewModelCallback : LoadCallback {
    constructor(viewModel: BaseViewModel, type: Int) : super(viewModel) {
        this.type = type
        this.viewModel = viewModel
    }

    override fun loadFail(e: Throwable) {
        when (type) {
            0 -> {
                (this.viewModel as AboutViewModel).handleNetworkError(e)
            }
            // On failure the privacy text is cleared to an empty string before the error is
            // handled.
            1 -> {
                (this.viewModel as ActivateViewModel).getUserPrivacy().value = ""
                (this.viewModel as ActivateViewModel).handleNetworkError(e)
            }
            else -> {
                (this.viewModel as LogoutViewModel).logoutResult.value = null
            }
        }
    }

    override fun loadSuccess(data: Any?) {
        when (type) {
            0 -> {
                (this.viewModel as AboutViewModel).settingInfo.value = data as VpnSettingBean?
            }
            1 -> {
                // The privacy text is set only when the bean is non-null, its content is non-empty
                // and it is enabled. Otherwise the previous value stays.
                val bean = data as UserPrivacyBean?
                if (bean != null && !TextUtils.isEmpty(bean.content) && bean.enable) {
                    (this.viewModel as ActivateViewModel).getUserPrivacy().value = bean.content
                }
            }
            else -> {
                (this.viewModel as LogoutViewModel).logoutResult.value = data as TokenBean?
            }
        }
    }

    /**
     * Fixes type 0 and stores where as the target, while the super constructor receives viewModel.
     */
    constructor(where: AboutViewModel, viewModel: AboutViewModel) : super(viewModel) {
        this.type = 0
        this.viewModel = where
    }

    val type : Int
    val viewModel: BaseViewModel
}
