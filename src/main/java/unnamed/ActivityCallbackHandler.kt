/*
 * Wraps one of three activity UI actions as a one-argument function, picked by mode and run
 * against the holder's activity as read at call time. Each branch acts only when that activity is
 * alive and a BaseActivity, and does nothing otherwise.
 */
package unnamed

import com.bytedance.topgo.base.BaseActivity
import kotlin.Pair

/**
 * 按 mode 分派的 activity 回调：
 *   mode 0 — String：在 BaseActivity 上显示提示
 *   mode 1 — Pair：显示退出登录对话框
 *   其他 — Boolean：显示/隐藏加载对话框
 */
class ActivityCallbackHandler(
    private val holder: ActivityViewModelFactory,
    private val mode: Int
) : (Any?) -> Unit {

    /**
     * Builds a mode-1 handler, so invoking it shows the logout dialog.
     */
    constructor(vm: BaseViewModel, holder: ActivityViewModelFactory) : this(holder, 1)

    override fun invoke(arg: Any?) {
        when (mode) {
            0 -> {
                // Nullable cast, so a null message is passed through to showAlert.
                val message = arg as String?
                val activity = holder.activity
                if (ActivityUtils.isActivityAlive(activity) && activity is BaseActivity) {
                    activity.showAlert(message)
                }
            }
            1 -> {
                val tenantData = arg as Pair<String, String>?
                val activity = holder.activity
                // Shown only on a valid BaseActivity, as the other modes do.
                if (ActivityUtils.isActivityAlive(activity) && activity is BaseActivity) {
                    activity.showLogoutDialog(tenantData)
                }
            }
            else -> {
                // Non-null cast: a null argument throws here, before any activity check.
                val isLoading = arg as Boolean
                val activity = holder.activity
                if (isLoading) {
                    if (ActivityUtils.isActivityAlive(activity) && activity is BaseActivity) {
                        activity.showLoadingDialog()
                    }
                } else if (ActivityUtils.isActivityAlive(activity) && activity is BaseActivity) {
                    // Any exception from hiding is printed and swallowed, so a hide call never
                    // propagates out of invoke.
                    try {
                        activity.hideLoadingDialog()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
