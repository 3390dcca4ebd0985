package unnamed

import com.bytedance.topgo.network.BaseResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/** Sends a batch of cached APM events, `{"events":[...]}`, to the server. */
class UploadServiceFactory {
    private val service: EventUploadApi = ApiClient.instance.retrofit.create(EventUploadApi::class.java)

    suspend fun upload(body: RequestBody): BaseResponse<Any> = service.upload(body)

    interface EventUploadApi {
        @POST("/api/v1/apm/events")
        suspend fun upload(@Body body: RequestBody): BaseResponse<Any>
    }
}
