/*
 * Reads the VPN node list from the local response cache. The cache key is the lowercased result of
 * DnsResolver.getStringMd5 on the list endpoint path, and the result is null when no cache
 * instance exists.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.network.BaseResponse
import com.google.gson.reflect.TypeToken
import unnamed.ResponseCache
import unnamed.DnsResolver
import java.util.Locale

/**
 * 本地缓存的VPN节点列表
 * 返回null表示缓存读取失败
 */
internal suspend fun VpnManagerImpl.requestCachedVpnLocations():BaseResponse<List<VpnLocationBean.VpnDotBean>>? {

    val url = "/api/vpn/list"
    val md5=DnsResolver.getStringMd5(url)
    val md5Hash= md5.lowercase()

    // Without a holder instance there is nothing to read, so the function falls through to null.
    val cacheHost: ResponseCache? = ResponseCache.companion.getHolder().instance

    if (cacheHost!=null){
        // The TypeToken keeps the generic list type so the cached entry can be rebuilt as the full
        // response.
        val type = object : TypeToken<BaseResponse<List<VpnLocationBean.VpnDotBean>>>() {}.type
        return cacheHost.getFromCache(md5Hash, type) as (BaseResponse<List<VpnLocationBean.VpnDotBean>>?)
    }

    return null
}
