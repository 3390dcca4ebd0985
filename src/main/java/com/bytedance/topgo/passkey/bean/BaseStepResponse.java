/*
 * Wraps the Resp status object that Gson reads from the BaseResp key of a step's JSON response;
 * the constructor rejects a null Resp.
 */
package com.bytedance.topgo.passkey.bean;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class BaseStepResponse {

    @SerializedName("BaseResp")
    private final Resp baseResp;
    public BaseStepResponse(Resp baseResp) {
        Intrinsics.checkNotNullParameter(baseResp, "baseResp");
        this.baseResp = baseResp;
    }
    public final Resp getBaseResp() {
        return this.baseResp;
    }
}
