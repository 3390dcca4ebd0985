/*
 * Immutable holder for an authenticator selection's attachment, resident-key and user-verification
 * strings, read from JSON by Gson.
 */
package com.bytedance.topgo.passkey.bean;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class AuthenticatorSelection {

    /**
     * Each field accepts both a snake_case key and a capitalized alternate when Gson reads JSON;
     * when writing, Gson uses only the snake_case value name.
     */
    @SerializedName(alternate = {"Attachment"}, value = "attachment")
    private final String attachment;
    @SerializedName(alternate = {"ResidentKey"}, value = "resident_key")
    private final String residentKey;
    @SerializedName(alternate = {"UserVerification"}, value = "user_verification")
    private final String userVerification;
    /**
     * All three arguments must be non-null, and a null one throws before any field is set.
     */
    public AuthenticatorSelection(String attachment, String residentKey, String userVerification) {
        Intrinsics.checkNotNullParameter(attachment, "attachment");
        Intrinsics.checkNotNullParameter(residentKey, "residentKey");
        Intrinsics.checkNotNullParameter(userVerification, "userVerification");
        this.attachment = attachment;
        this.residentKey = residentKey;
        this.userVerification = userVerification;
    }
    public final String getAttachment() {
        return this.attachment;
    }
    public final String getResidentKey() {
        return this.residentKey;
    }
    public final String getUserVerification() {
        return this.userVerification;
    }
}
