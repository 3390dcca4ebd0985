package unnamed

import com.bytedance.topgo.bean.LookUpBean
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.network.BaseResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The sign-in screens' requests to the app server (made by LoginV2ViewModel). */
interface LoginApi {
    /** Body: platform, type (e.g. "ldap"), account, password. */
    @POST("/api/v2/login/password")
    fun loginByPwd(@Body body: Map<String, String>): Call<BaseResponse<LoginV2Result>>

    /** Body: platform, type ("email" or "mobile"), account. */
    @POST("/api/v2/mfa/code/send")
    fun sendMfaCode(@Body body: Map<String, String>): Call<BaseResponse<CommonStringResultBean>>

    /** Body: platform, type, account, code. */
    @POST("/api/v2/mfa/code/verify")
    fun verifyMfaCode(@Body body: Map<String, String>): Call<BaseResponse<LoginV2Result>>

    /** Body: scene (e.g. "forget_password"), type, account_type, account. */
    @POST("/api/v2/code/send")
    fun sendCode(@Body body: Map<String, String>): Call<BaseResponse<CommonStringResultBean>>

    /** Body: account. How that account signs in. */
    @POST("/api/v2/lookup")
    fun lookup(@Body body: Map<String, String>): Call<BaseResponse<LookUpBean>>

    companion object {
        @JvmStatic
        fun get(): LoginApi = ApiClient.instance.retrofit.create(LoginApi::class.java)
    }
}
