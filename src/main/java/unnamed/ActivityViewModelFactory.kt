package unnamed

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The view-model factory of a screen: builds view models over the activity's Application and
 * keeps the activity for callbacks that act on it: a forced sign-out and the loading state of the
 * app's view models reach the activity through ActivityCallbackHandler.
 */
class ActivityViewModelFactory(val activity: AppCompatActivity) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.application).create(modelClass)
        if (viewModel is BaseViewModel) {
            val logout = ActivityCallbackHandler(viewModel, this)
            viewModel.logoutTips.observe(activity) { logout(it) }
            val loading = ActivityCallbackHandler(this, 2)
            viewModel.loadingState.observe(activity) { loading(it) }
        }
        return viewModel
    }
}
