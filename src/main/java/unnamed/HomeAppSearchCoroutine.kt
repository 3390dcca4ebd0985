package unnamed

import com.bytedance.topgo.fragment.HomeAppSearchFragment

internal fun HomeAppSearchFragment.cacheSearchResult(cacheKey: String) {
    val host = FabHost.current.instanceHolder().host as FabHost?
    host?.cacheResult(pendingList, cacheKey)
}
