/*
 * Request payload for starting a passkey login, holding optional extensions, timeout and
 * user-verification values that Gson names with capitalized JSON keys.
 */
package com.bytedance.topgo.passkey.bean;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BeginLoginRequestBean {

    @SerializedName("Extensions") private final String extensions;
    @SerializedName("Timeout") private final Long timeout;
    @SerializedName("UserVerification") private final Integer userVerification;

    public BeginLoginRequestBean() {
        this(null, null, null, 7, null);
    }

    public final String getExtensions() {
        return this.extensions;
    }

    public final Long getTimeout() {
        return this.timeout;
    }

    public final Integer getUserVerification() {
        return this.userVerification;
    }

    public BeginLoginRequestBean(Integer userVerification, String extensions, Long timeout) {
        this.userVerification = userVerification;
        this.extensions = extensions;
        this.timeout = timeout;
    }

    /**
     * Bits of mask choose defaults: 1 gives a userVerification of 1, 2 gives null extensions and 4
     * gives a null timeout. The no-argument constructor passes 7 (1+2+4), so it builds a
     * userVerification of 1 with both other fields null.
     */
    public BeginLoginRequestBean(Integer userVerification, String extensions, Long timeout, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? Integer.valueOf(1) : userVerification, (mask & 2) != 0 ? null : extensions, (mask & 4) != 0 ? null : timeout);
    }
}
