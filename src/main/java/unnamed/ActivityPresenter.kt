package unnamed

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The view-model factory of a screen: builds view models over the activity's Application and
 * keeps the activity for callbacks that act on it.
 */
class ActivityPresenter(val activity: AppCompatActivity) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ViewModelProvider.AndroidViewModelFactory.getInstance(activity.application).create(modelClass)
}
