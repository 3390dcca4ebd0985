package unnamed

import com.bytedance.topgo.bean.VpnExportListInfoBean
import com.bytedance.topgo.network.BaseResponse
import retrofit2.http.GET
import retrofit2.http.Url

/** Requests to a VPN node itself (full https://ip:port/... URLs). */
interface VpnNodeApi {
    @GET
    suspend fun getExportList(@Url url: String): BaseResponse<VpnExportListInfoBean>
}
