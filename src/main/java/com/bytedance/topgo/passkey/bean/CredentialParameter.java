/*
 * Pairs an integer credential type with an integer algorithm id, both named by Gson with
 * capitalized keys.
 */
package com.bytedance.topgo.passkey.bean;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CredentialParameter {

    @SerializedName("Algorithm")
    private final int algorithm;
    @SerializedName("PublicKeyCredentialType")
    private final int publicKeyCredentialType;
    public CredentialParameter(int publicKeyCredentialType, int algorithm) {
        this.publicKeyCredentialType = publicKeyCredentialType;
        this.algorithm = algorithm;
    }

    public final int getAlgorithm() {
        return this.algorithm;
    }

    public final int getPublicKeyCredentialType() {
        return this.publicKeyCredentialType;
    }

    /**
     * Bit 1 of mask sets publicKeyCredentialType to 0 in place of the argument, while the
     * algorithm always comes from the caller.
     */
    public CredentialParameter(int publicKeyCredentialType, int algorithm, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? 0 : publicKeyCredentialType, algorithm);
    }
}
