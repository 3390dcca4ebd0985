/*
 * Credential type string and algorithm number as read from a registration response, accepting
 * lowercase or capitalized JSON keys; toPKCP turns this into the SDK's parameter type.
 */
package com.bytedance.topgo.passkey.bean;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class CredentialParameterResp {

    @SerializedName(alternate = {"Algorithm"}, value = "algorithm")
    private final int alg;
    @SerializedName(alternate = {"Type"}, value = "type")
    private final String type;
    public CredentialParameterResp(String type, int alg) {
        Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
        this.alg = alg;
    }

    public final int getAlg() {
        return this.alg;
    }

    public final String getType() {
        return this.type;
    }
}
