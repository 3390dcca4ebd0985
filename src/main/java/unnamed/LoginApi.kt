package unnamed

import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.bean.CountryInfoListBean
import com.bytedance.topgo.bean.LoginAllConfigBean
import com.bytedance.topgo.bean.LoginResult
import com.bytedance.topgo.bean.LookUpBean
import com.bytedance.topgo.bean.ThirdPartyLoginInfoBean
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.bean.UnitDetailBean
import com.bytedance.topgo.bean.UnitGroupBean
import com.bytedance.topgo.network.BaseResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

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

    /** Which sign-in methods the screen offers, and the outside sign-in services. */
    @GET("/api/v2/login/setting")
    fun getLoginSetting(): Call<BaseResponse<LoginAllConfigBean>>

    /** The agreements the user consents to on the sign-in screen. */
    @GET("/api/v2/login/agreement")
    fun getLoginAgreement(): Call<BaseResponse<AgreementBean>>

    /** Body: platform, type ("mobile" or "email"), account (the number with its country code, or the address), code. */
    @POST("/api/v2/login/code")
    fun loginByCode(@Body body: Map<String, String>): Call<BaseResponse<LoginV2Result>>

    /** Body: platform, account, password. */
    @POST("/api/v2/login/radius")
    fun loginByRadius(@Body body: Map<String, String>): Call<BaseResponse<LoginV2Result>>

    /** Body: platform, account, response (the answer to the RADIUS challenge). */
    @POST("/api/v2/login/radius/challenge")
    fun challengeByRadius(@Body body: Map<String, String>): Call<BaseResponse<LoginV2Result>>

    /** The account screens' sign-in. Body: type ("feilian", "ldap" or "radius"), account, password. */
    @POST("/api/login")
    fun loginV1(@Body body: Map<String, String>): Call<BaseResponse<LoginResult>>

    @GET("/api/v2/country/codes")
    fun getCountryCodes(): Call<BaseResponse<CountryInfoListBean>>

    /** A custom outside sign-in service's current settings (a fresh state). */
    @GET("/api/v2/login/third/info")
    fun getThirdPartyInfo(@Query("appid") appId: String): Call<BaseResponse<ThirdPartyLoginInfoBean>>

    /** Body: appid, code (from the service's redirect), code_verifier (PKCE), redirect_uri. */
    @POST("/api/v2/login/third")
    fun loginByThirdParty(@Body body: Map<String, String>): Call<BaseResponse<LoginV2Result>>

    /**
     * A forgotten password's code. Body: type ("email", "mobile" or "otp"), account (the address,
     * the number with its country code, or the account), code. A right one leads to the reset
     * (next step "ForgetPassword").
     */
    @POST("/api/v2/password/forget/verify")
    fun verifyForgetCode(@Body body: Map<String, String>): Call<BaseResponse<LoginV2Result>>

    /** Body: scene ("forget_password", or "feilian": the initial password), account, password. */
    @POST("/api/v2/password/reset")
    fun resetPassword(@Body body: Map<String, String>): Call<BaseResponse<LoginV2Result>>

    /** Skips a step the server let be skipped. Body: action (the step), account. */
    @POST("/api/v2/login/skip")
    fun skip(@Body body: Map<String, String>): Call<BaseResponse<LoginV2Result>>

    /** The organisation units account chooses among (next step "CompleteUserInfo"). */
    @GET("/api/v2/login/unit/list")
    fun getUnitGroup(@Query("account") account: String): Call<BaseResponse<UnitGroupBean>>

    /** Body: type ("select" or "code"), value (the unit's union id or the typed code), account. */
    @POST("/api/v2/login/unit/submit")
    fun submitUnit(@Body body: Map<String, String>): Call<BaseResponse<UnitDetailBean>>

    /**
     * Sign-in on another device by a scanned token. Body: token, type ("web": the company's web
     * page; "mi": a partner's sign-in), action ("confirm" or "refuse").
     */
    @POST("/api/v2/login/scan/confirm")
    fun confirmScanLogin(@Body body: Map<String, String>): Call<BaseResponse<CommonStringResultBean>>

    companion object {
        @JvmStatic
        fun get(): LoginApi = ApiClient.instance.retrofit.create(LoginApi::class.java)
    }
}
