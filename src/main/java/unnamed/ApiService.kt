package unnamed

import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.network.BaseResponse
import retrofit2.http.GET

/** The VPN service's requests to the app server. */
interface ApiService {
    @GET("/api/vpn/list")
    suspend fun getVpnLocations(): BaseResponse<List<VpnLocationBean.VpnDotBean>>?
}
