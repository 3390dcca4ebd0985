package unnamed

import com.bytedance.topgo.fragment.HomeAppSearchFragment
import com.bytedance.topgo.TopGoApplication
import kotlinx.coroutines.CoroutineScope

/** Saves the app search history of the fragment as JSON under key (run off the main thread). */
class SaveSearchHistoryTask(
    private val key: String,
    private val fragment: HomeAppSearchFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val history = fragment.searchHistory ?: return
        PreferenceStore.getInstance().putString(key, TopGoApplication.getGson().toJson(history))
    }
}
