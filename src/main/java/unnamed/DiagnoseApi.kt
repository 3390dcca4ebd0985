package unnamed

import com.bytedance.topgo.bean.DiagnoseConfigBean
import com.bytedance.topgo.network.BaseResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** The network diagnosis' requests to the app server. */
interface DiagnoseApi {
    /** The sites the network checks probe, the self-check URL and whether the private check needs the VPN. */
    @GET("/api/v1/diagnose/config")
    fun getDiagnoseConfig(): Call<BaseResponse<DiagnoseConfigBean>>

    /** A run's report: the JSON array of its checks' entries. */
    @POST("/api/v1/diagnose/report")
    fun report(@Body report: RequestBody): Call<BaseResponse<Any>>

    companion object {
        @JvmStatic
        fun get(): DiagnoseApi = ApiClient.instance.retrofit.create(DiagnoseApi::class.java)
    }
}
