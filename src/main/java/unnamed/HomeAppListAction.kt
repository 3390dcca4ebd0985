/*
 * Bundles three HomeAppListFragment tasks behind a no-argument function returning Any: action 0
 * yields a view-model factory, and the other actions start loads and return Unit.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.bytedance.topgo.fragment.HomeAppListFragment

/**
 * HomeAppListFragment 中按 action 分派的 Function0：
 * action = 0: 以当前 activity 创建 ActivityViewModelFactory
 * action = 1: viewModel.getAppGroups(HomeAppListAction(fragment, 2))
 * 其他: viewModel.getAllApp()
 */
class HomeAppListAction(
    private val fragment: HomeAppListFragment,
    private val action: Int
) : () -> Any {

    override fun invoke(): Any {
        when (action) {
            0 -> {
                // Throws if the fragment has no activity or if it is not an AppCompatActivity.
                val activity = fragment.activity as AppCompatActivity
                return ActivityViewModelFactory(activity)
            }
            1 -> {
                // Passes an action-2 instance, so invoking that callback loads all apps.
                fragment.viewModel.getAppGroups(
                    HomeAppListAction(fragment, 2)
                )
                return Unit
            }
            else -> {
                fragment.viewModel.getAllApp()
                return Unit
            }
        }
    }
}
