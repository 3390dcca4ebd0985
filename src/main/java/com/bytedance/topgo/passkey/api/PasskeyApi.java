/*
 * Declares the Retrofit HTTP endpoints for passkey (FIDO) sign-in, registration, second-factor
 * verification and credential management. Each is a suspend call, and its Continuation parameter
 * carries the result type. Sign-in, registration and verification each have a begin endpoint and a
 * finish endpoint, while the list, update and delete calls manage saved passkeys. Request bodies
 * come in as prebuilt OkHttp RequestBody objects, so callers serialize the JSON themselves.
 */
package com.bytedance.topgo.passkey.api;

import com.bytedance.topgo.bean.CommonStringResultBean;
import com.bytedance.topgo.bean.LoginV2Result;
import com.bytedance.topgo.network.BaseResponse;
import com.bytedance.topgo.passkey.bean.BeginLoginResponseBean;
import com.bytedance.topgo.passkey.bean.BeginRegistrationResponseBean;
import com.bytedance.topgo.passkey.bean.FinishRegisterBean;
import com.bytedance.topgo.passkey.bean.PasskeyItemBean;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface PasskeyApi {
    @POST("/api/v1/fido/begin_login")
    Object beginLogin(@Body RequestBody body, Continuation<? super BaseResponse<BeginLoginResponseBean>> continuation);

    /**
     * Like beginRegistration, beginVerify and finishVerify, this call wraps its result in
     * retrofit2.Response, so the caller can read the HTTP status and headers as well as the body;
     * the other calls return the parsed body alone.
     */
    @POST("/api/v1/fido/finish_login")
    Object finishLogin(@Body RequestBody body, Continuation<? super Response<BaseResponse<LoginV2Result>>> continuation);

    @POST("/api/v1/fido/begin_registration")
    Object beginRegistration(@Body RequestBody body, Continuation<? super Response<BeginRegistrationResponseBean>> continuation);

    @POST("/api/v1/fido/finish_registration")
    Object finishRegistration(@Body RequestBody body, Continuation<? super BaseResponse<FinishRegisterBean>> continuation);

    @POST("/api/v1/fido/login/mfa/begin_verify")
    Object beginVerify(@Body RequestBody body, Continuation<? super Response<BeginLoginResponseBean>> continuation);

    @POST("/api/v1/fido/login/mfa/finish_verify")
    Object finishVerify(@Body RequestBody body, Continuation<? super Response<BaseResponse<LoginV2Result>>> continuation);

    /**
     * This is the only GET here and the only call without a request body.
     */
    @GET("/api/v1/fido/credential/list")
    Object getCredentialList(Continuation<? super BaseResponse<ArrayList<PasskeyItemBean>>> continuation);

    @POST("/api/v1/fido/credential/update")
    Object updateCredential(@Body RequestBody body, Continuation<? super BaseResponse<CommonStringResultBean>> continuation);

    @POST("/api/v1/fido/credential/delete")
    Object deleteCredential(@Body RequestBody body, Continuation<? super BaseResponse<CommonStringResultBean>> continuation);
}
