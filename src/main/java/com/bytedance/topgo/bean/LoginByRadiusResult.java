/*
 * Holds the decoded reply of a Radius login, which Gson fills field by field from the JSON keys
 * named in the SerializedName annotations; the class has plain getters and setters and no logic of
 * its own. The two flags are Boolean, not boolean, so a reply without is_challenge_needed or
 * is_mfa_needed leaves them null. The next step reuses LoginV2Result.LoginV2NextBean, so its
 * action, auth list and password rule are read the same way as in the V2 login reply.
 */
package com.bytedance.topgo.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class LoginByRadiusResult {

    @SerializedName("email")
    private String email;

    @SerializedName("is_challenge_needed")
    private Boolean isChallengeNeeded;

    @SerializedName("is_mfa_needed")
    private Boolean isMfaNeeded;

    @SerializedName("mfa_methods")
    private List<String> mfaMethods;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("next")
    private LoginV2Result.LoginV2NextBean next;

    @SerializedName("otp_url")
    private String otpUrl;

    @SerializedName("result")
    private String result;

    public final String getEmail() {
        return this.email;
    }

    public final List<String> getMfaMethods() {
        return this.mfaMethods;
    }

    public final String getMobile() {
        return this.mobile;
    }

    public final LoginV2Result.LoginV2NextBean getNext() {
        return this.next;
    }

    public final String getOtpUrl() {
        return this.otpUrl;
    }

    public final String getResult() {
        return this.result;
    }

    /**
     * Returns the wrapper as it is, so null means the key was absent; unboxing it directly in a
     * condition would throw NullPointerException.
     */
    public final Boolean isChallengeNeeded() {
        return this.isChallengeNeeded;
    }

    public final Boolean isMfaNeeded() {
        return this.isMfaNeeded;
    }

    public final void setChallengeNeeded(Boolean isChallengeNeeded) {
        this.isChallengeNeeded = isChallengeNeeded;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setMfaMethods(List<String> mfaMethods) {
        this.mfaMethods = mfaMethods;
    }

    public final void setMfaNeeded(Boolean isMfaNeeded) {
        this.isMfaNeeded = isMfaNeeded;
    }

    public final void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public final void setNext(LoginV2Result.LoginV2NextBean next) {
        this.next = next;
    }

    public final void setOtpUrl(String otpUrl) {
        this.otpUrl = otpUrl;
    }

    public final void setResult(String result) {
        this.result = result;
    }
}
