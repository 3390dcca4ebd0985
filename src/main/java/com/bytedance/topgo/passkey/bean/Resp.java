/*
 * Status code and message pair read by Gson from the StatusCode and StatusMessage keys, carried
 * inside BaseStepResponse.
 */
package com.bytedance.topgo.passkey.bean;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class Resp {
    @SerializedName("StatusCode")
    private final int statusCode;
    @SerializedName("StatusMessage")
    private final String statusMessage;
    /**
     * Takes the message first and the code second, the reverse of the field order; a null message
     * throws.
     */
    public Resp(String statusMessage, int statusCode) {
        Intrinsics.checkNotNullParameter(statusMessage, "statusMessage");
        this.statusMessage = statusMessage;
        this.statusCode = statusCode;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    public final String getStatusMessage() {
        return this.statusMessage;
    }
}
