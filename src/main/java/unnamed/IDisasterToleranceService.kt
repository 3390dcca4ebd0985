package unnamed

import com.bytedance.topgo.bean.DisasterInfoBean
import com.bytedance.topgo.network.BaseResponse
import retrofit2.http.GET
import retrofit2.http.Url

/** The failover check, asked of a given domain: `<base url>/api/disaster/check`. */
interface IDisasterToleranceService {
    @GET
    suspend fun checkDisaster(@Url url: String): BaseResponse<DisasterInfoBean>
}
