package unnamed

import com.bytedance.topgo.fragment.HomeAppSearchFragment
import kotlinx.coroutines.CoroutineScope

/** Saves the app search history of the fragment under key (cacheSearchResult; run off the main thread). */
class SaveSearchHistoryTask(
    private val key: String,
    private val fragment: HomeAppSearchFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (fragment.searchHistory == null) return
        fragment.cacheSearchResult(key)
    }
}
