package com.bytedance.topgo.passkey.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The server's WebAuthn get() options for a passkey login; webauthnSession goes back unchanged in
 * the finish request (FinishLoginRequestBean.from).
 */
public final class BeginLoginResponseBean {
    @SerializedName("challenge") private String challenge;
    @SerializedName("rp_id") private String rpId;
    @SerializedName("timeout") private long timeout;
    @SerializedName("user_verification") private String userVerification;
    @SerializedName("webauthn_session") private String webauthnSession;

    public final String getChallenge() {
        return this.challenge;
    }

    public final String getRpId() {
        return this.rpId;
    }

    public final String getWebauthnSession() {
        return this.webauthnSession;
    }
}
