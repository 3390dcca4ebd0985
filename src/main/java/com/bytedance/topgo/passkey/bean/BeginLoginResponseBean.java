package com.bytedance.topgo.passkey.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's WebAuthn get() options for a passkey login; webauthnSession goes back unchanged in
 * the finish request (FinishLoginRequestBean.from). allowCredentials (a second factor's: the
 * account's passkeys) has the descriptor form of an exclude entry; empty or absent, any passkey of
 * the relying party may answer.
 */
public final class BeginLoginResponseBean {
    @SerializedName("challenge") private String challenge;
    @SerializedName("rp_id") private String rpId;
    @SerializedName("timeout") private long timeout;
    @SerializedName("user_verification") private String userVerification;
    @SerializedName("webauthn_session") private String webauthnSession;
    @SerializedName("allow_credentials") private List<CredentialExclude> allowCredentials;

    public final String getChallenge() {
        return this.challenge;
    }

    public final String getRpId() {
        return this.rpId;
    }

    public final String getWebauthnSession() {
        return this.webauthnSession;
    }

    public final List<CredentialExclude> getAllowCredentials() {
        return this.allowCredentials;
    }
}
