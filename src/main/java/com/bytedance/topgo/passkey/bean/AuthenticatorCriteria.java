/*
 * Gson model holding a single integer user-verification setting, written under the JSON key
 * UserVerification.
 */
package com.bytedance.topgo.passkey.bean;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AuthenticatorCriteria {

    @SerializedName("UserVerification")
    private final int userVerification;
    public AuthenticatorCriteria() {
        this(0, 1, null);
    }
    public final int getUserVerification() {
        return this.userVerification;
    }
    public AuthenticatorCriteria(int userVerification) {
        this.userVerification = userVerification;
    }
    /**
     * Bit 1 of mask replaces the argument with 1, so the no-argument constructor yields a
     * userVerification of 1.
     */
    public AuthenticatorCriteria(int userVerification, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? 1 : userVerification);
    }
}
