package unnamed

import com.bytedance.topgo.fragment.HomeAppSearchFragment

/** Stores the fragment's search history (pendingList) under cacheKey; run off the main thread. */
internal fun HomeAppSearchFragment.cacheSearchResult(cacheKey: String) {
    val host = ResponseCache.companion.getHolder().instance
    host.putObject(pendingList, cacheKey)
}
