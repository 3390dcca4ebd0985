package unnamed

import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.PasswordChangeResultBean
import com.bytedance.topgo.bean.SecurityCheckResultBean
import com.bytedance.topgo.bean.TokenBean
import com.bytedance.topgo.network.BaseResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * The requests of the settings, account security, feedback, security check and MFA push screens
 * (made by their view models).
 */
interface SettingsApi {
    /** Ends the sign-in of this device (its session cookie), or with all of every device. */
    @POST("/api/logout")
    fun logout(@Body body: Map<String, Boolean>): Call<BaseResponse<TokenBean>>

    /** Body: old_password, new_password. */
    @POST("/api/v2/password/change")
    fun changePassword(@Body body: Map<String, String>): Call<BaseResponse<PasswordChangeResultBean>>

    /** The user's text ("content") and, when there is one, the zipped logs (part "file"). */
    @Multipart
    @POST("/api/v1/feedback")
    fun feedback(@Part("content") content: RequestBody, @Part file: MultipartBody.Part?): Call<BaseResponse<CommonStringResultBean>>

    /** Body: message_id, action (the push's confirm or cancel action). */
    @POST("/api/v1/mfa/push/confirm")
    fun answerMfaPush(@Body body: Map<String, String>): Call<BaseResponse<CommonStringResultBean>>

    @POST("/api/security/check/report")
    fun reportSecurityCheck(@Body result: SecurityCheckResultBean): Call<BaseResponse<CommonStringResultBean>>

    companion object {
        @JvmStatic
        fun get(): SettingsApi = ApiClient.instance.retrofit.create(SettingsApi::class.java)
    }
}
