/*
 * Declares the main screen's endpoints for Retrofit: each method maps to one HTTP request, and
 * get() asks the shared ApiClient's Retrofit for an implementation. Each method returns an
 * unstarted Call that the caller executes or enqueues. Each reply is parsed into a BaseResponse
 * that wraps the declared data type. Request bodies are mostly string maps, some with Any values,
 * plus one bean; query values come from the annotated parameters.
 */
package unnamed

import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.bean.ApmConfigBean
import com.bytedance.topgo.bean.ApplicationListBean
import com.bytedance.topgo.bean.BannerListBean
import com.bytedance.topgo.bean.CastBuildingBean
import com.bytedance.topgo.bean.CastConfigBean
import com.bytedance.topgo.bean.CertAppliedBean
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.DeviceTicketSettingBean
import com.bytedance.topgo.bean.FlagResultListBean
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.bytedance.topgo.bean.GuestWifiRecordListBean
import com.bytedance.topgo.bean.LoginResult
import com.bytedance.topgo.bean.MfaPushInfoBean
import com.bytedance.topgo.bean.MfaTypeBean
import com.bytedance.topgo.bean.MiUserInfoBean
import com.bytedance.topgo.bean.SdkConfigBean
import com.bytedance.topgo.bean.TenantConfigBean
import com.bytedance.topgo.bean.UploadLogResultBean
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.bean.WifiCertApplyStatusBean
import com.bytedance.topgo.bean.WifiCertResponseInfoBean
import com.bytedance.topgo.bean.WifiCertStatusBean
import com.bytedance.topgo.bean.WifiScanResultBean
import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.network.BaseResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The main screen's requests to the app server (made by the view models in viewmodel/); the
 * settings, lab list, security config and VPN list go through AppConfigRepository (AppApi).
 */
interface MainApi {
    /**
     * A leading slash makes Retrofit resolve the path against the root of the base URL's host and
     * drop any path part of the base URL; the same holds for every endpoint here.
     */
    @GET("/api/user/info")
    fun getUserInfo(): Call<BaseResponse<UserInfo>>

    @GET("/api/app/list")
    fun getApps(): Call<BaseResponse<ApplicationListBean>>

    /**
     * The OTP reply is parsed into LoginResult, the same type that the v1 sign-in in LoginApi
     * returns.
     */
    @GET("/api/otp")
    fun getOtp(): Call<BaseResponse<LoginResult>>

    @GET("/api/tenant/config")
    fun getTenantConfig(): Call<BaseResponse<TenantConfigBean>>

    @GET("/api/feature/flags")
    fun getFeatureFlags(): Call<BaseResponse<FlagResultListBean>>

    @GET("/api/banner")
    fun getBanner(): Call<BaseResponse<BannerListBean>>

    /**
     * String is final, so a Map<String, String> body needs no wildcard suppression, unlike the
     * Any-valued maps below.
     */
    @POST("/api/banner/click")
    fun reportClickBanner(@Body body: Map<String, String>): Call<BaseResponse<CommonStringResultBean>>

    @GET("/api/v1/apm/config")
    fun getApmConfig(): Call<BaseResponse<ApmConfigBean>>

    @GET("/api/v1/sdk/config")
    fun getSdkConfig(): Call<BaseResponse<SdkConfigBean>>

    @GET("/api/v1/cast/config")
    fun getCastConfig(): Call<BaseResponse<CastConfigBean>>

    /** The buildings with their meeting rooms, for activating a room's screen. */
    @GET("/api/v1/cast/rooms")
    fun getCastBuildings(): Call<BaseResponse<ArrayList<CastBuildingBean>>>

    /** Body: sn, mac, name (the screen's), room_id. */
    @POST("/api/v1/cast/device/activate")
    fun activateCastDevice(@Body body: Map<String, String>): Call<BaseResponse<CommonStringResultBean>>

    @GET("/api/agreement/sign/list")
    fun getSignAgreementList(): Call<BaseResponse<AgreementBean>>

    /**
     * Without JvmSuppressWildcards, Kotlin would expose the value type to Java as a wildcard (?
     * extends Object), and Retrofit rejects wildcard parameter types; the annotation keeps the
     * type as Map<String, Object>.
     */
    @POST("/api/agreement/sign")
    fun signAgreement(@Body body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<CommonStringResultBean>>

    /**
     * Values may be null here; the converter decides how a null value is written into the body.
     */
    @POST("/api/device/report")
    fun reportDeviceInfo(@Body body: Map<String, @JvmSuppressWildcards Any?>): Call<BaseResponse<CommonStringResultBean>>

    @POST("/api/vpn/disconnect/report")
    fun reportVpnDisconnect(@Body body: Map<String, String>): Call<BaseResponse<CommonStringResultBean>>

    @GET("/api/device/ticket/setting")
    fun getTicketSetting(): Call<BaseResponse<DeviceTicketSettingBean>>

    @POST("/api/device/push_token")
    fun reportDeviceToken(@Body body: Map<String, String>): Call<BaseResponse<CommonStringResultBean>>

    /**
     * Unlike the map bodies, this sends a whole bean, which the converter serializes from its
     * fields.
     */
    @POST("/api/v1/log/collect/result")
    fun reportLogCollectResult(@Body result: UploadLogResultBean): Call<BaseResponse<CommonStringResultBean>>

    @POST("/api/v1/wifi/guest/token/verify")
    fun verifyGuestToken(@Body body: Map<String, String?>): Call<BaseResponse<WifiScanResultBean>>

    /**
     * The data part is typed Any, so the reply's content is not parsed into a bean.
     */
    @POST("/api/v1/wifi/guest/token/auth")
    fun authGuestToken(@Body body: Map<String, @JvmSuppressWildcards Any?>): Call<BaseResponse<Any>>

    @GET("/api/v1/wifi/guest/cert/applied")
    fun getHasAppliedCert(): Call<BaseResponse<CertAppliedBean>>

    @POST("/api/v1/wifi/guest/apply")
    fun applyGuestWifi(@Body body: Map<String, @JvmSuppressWildcards Any?>): Call<BaseResponse<GuestWifiRecordBean>>

    @GET("/api/v1/wifi/setting")
    fun getWifiSetting(): Call<BaseResponse<WifiSettingBean>>

    @POST("/api/v1/wifi/cert/apply")
    fun applyCert(@Body body: Map<String, @JvmSuppressWildcards Any?>): Call<BaseResponse<WifiCertApplyStatusBean>>

    /**
     * The Int id goes into the query string as its decimal text; for example, 42 becomes
     * cert_id=42.
     */
    @GET("/api/v1/wifi/cert")
    fun getCert(@Query("cert_id") certId: Int): Call<BaseResponse<WifiCertResponseInfoBean>>

    /** Whether the device's certificate is still good: status 0 valid, 1 expired, 2 no longer matches the user. */
    @GET("/api/v1/wifi/cert/status")
    fun getCertStatus(@Query("device_id") deviceId: String): Call<BaseResponse<WifiCertStatusBean>>

    /** The guest accounts the user applied for visitors, newest first. */
    @GET("/api/v1/wifi/guest/records")
    fun getGuestRecords(): Call<BaseResponse<GuestWifiRecordListBean>>

    @GET("/api/mfa/type")
    fun getMfaType(@Query("scene") scene: String): Call<BaseResponse<MfaTypeBean>>

    /** Body: scene (e.g. "get_otp"), type ("mobile" or "email"). Sends a code to the signed-in user. */
    @POST("/api/mfa/code/send")
    fun sendMfaCode(@Body body: Map<String, String>): Call<BaseResponse<CommonStringResultBean>>

    /** Body: scene, type, code. */
    @POST("/api/mfa/code/verify")
    fun verifyMfaCode(@Body body: Map<String, String>): Call<BaseResponse<CommonStringResultBean>>

    @GET("/api/v1/mfa/push/info")
    fun getMfaPushInfo(): Call<BaseResponse<List<MfaPushInfoBean>>>

    /**
     * All three query parameters are non-null Strings, so each is always sent, and Retrofit
     * URL-encodes their values.
     */
    @GET("/api/mi/user/info")
    fun getMiUserInfo(
        @Query("device_id") deviceId: String,
        @Query("tgc") tgc: String,
        @Query("nonce") nonce: String
    ): Call<BaseResponse<MiUserInfoBean>>

    /**
     * create builds a new proxy each time get() is called, so callers may keep the result instead
     * of calling get() repeatedly.
     */
    companion object {
        // JvmStatic lets Java code write MainApi.get() rather than MainApi.Companion.get().
        @JvmStatic
        fun get(): MainApi = ApiClient.instance.retrofit.create(MainApi::class.java)
    }
}
