/*
 * Holds the reply that starts passkey registration, as parsed by Gson from snake_case or
 * PascalCase keys, and offers shrink to build a reduced copy.
 */
package com.bytedance.topgo.passkey.bean

import com.google.gson.annotations.SerializedName

/**
 * Each field reads its snake_case key, or the PascalCase alternate when that key is missing, and
 * Gson writes only the snake_case name; baseResp has only the PascalCase key.
 */
data class BeginRegistrationResponseBean(
    @SerializedName(value = "relying_party_entity", alternate = ["RelyingPartyEntity"]) val relyingPartyEntity: RelyingPartyEntity,
    @SerializedName(value = "user_entity", alternate = ["UserEntity"]) val user: UserEntity,
    @SerializedName(value = "challenge", alternate = ["Challenge"]) val challenge: String,
    @SerializedName(value = "credential_parameters", alternate = ["CredentialParameters"]) val credentialParameters: List<CredentialParameterResp>?,
    @SerializedName(value = "timeout", alternate = ["Timeout"]) val timeout: Long,
    @SerializedName(value = "credential_exclude_list", alternate = ["CredentialExcludeList"]) val credentialExcludeList: List<CredentialExclude>?,
    @SerializedName(value = "authenticator_selection", alternate = ["AuthenticatorSelection"]) val authenticatorSelection: AuthenticatorSelection,
    @SerializedName(value = "attestation_preference", alternate = ["AttestationPreference"]) val attestationPreference: String,
    @SerializedName(value = "extensions", alternate = ["Extensions"]) val extensions: Map<String, String>,
    @SerializedName("BaseResp") val baseResp: Resp?,
) {

    /**
     * Builds a new instance and leaves this one unchanged: appId, credentialParameters and
     * baseResp become null, each exclude entry is passed through its own shrink, a null exclude
     * list stays null, and all other fields are copied as they are.
     */
    fun shrink(): BeginRegistrationResponseBean {
        return BeginRegistrationResponseBean(
            relyingPartyEntity = relyingPartyEntity.copy(appId = null),
            user = user,
            challenge = challenge,
            credentialParameters = null,
            timeout = timeout,
            credentialExcludeList = credentialExcludeList?.map { it.shrink() },
            authenticatorSelection = authenticatorSelection,
            attestationPreference = attestationPreference,
            extensions = extensions,
            baseResp = null,
        )
    }
}
