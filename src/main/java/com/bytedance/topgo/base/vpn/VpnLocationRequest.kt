/*
 * Fetches the VPN node list straight from the manager's api; any exception it throws reaches the
 * caller.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.network.BaseResponse

/**
 * 请求VPN节点列表
 */
internal suspend fun VpnManagerImpl.requestVpnLocations():BaseResponse<List<VpnLocationBean.VpnDotBean>>? {
    return api.getVpnLocations()
}
