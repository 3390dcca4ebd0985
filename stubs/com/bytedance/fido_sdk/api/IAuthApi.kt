// Stand-in for the vendor FIDO SDK (not published on any registry): the passkey authenticator
// on this device, with the members the app calls. It does the authenticator's real work
// (PlatformAuthenticator): an EC P-256 key pair per credential, kept on the device, and ES256
// signatures; no biometric prompt (user presence and verification are reported as given).
package com.bytedance.fido_sdk.api

import android.content.Context
import com.bytedance.fido_sdk.base.data.AuthenticatorAssertionResult
import com.bytedance.fido_sdk.base.data.AuthenticatorAttestationResult
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialParameters
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialRpEntity
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialUserEntity

interface IAuthApi {
    /** One of the relying party's passkeys on this device, offered to the user when several match a get(). */
    class CredentialSelectionItem(
        val credentialId: ByteArray,
        val userName: String,
        val displayName: String,
        val createdAt: Long,
    )

    /**
     * WebAuthn create(): a new key pair for user at rp. Fails when a credential of
     * excludeCredentials is on this device or no ES256 (-7) parameter is offered.
     */
    suspend fun create(
        rp: PublicKeyCredentialRpEntity,
        user: PublicKeyCredentialUserEntity,
        challenge: ByteArray,
        parameters: List<PublicKeyCredentialParameters>,
        excludeCredentials: List<ByteArray>,
    ): AuthenticatorAttestationResult

    /**
     * WebAuthn get(): signs the authenticator data and the client data hash with a passkey of rpId
     * (one of allowCredentials unless it is empty); select picks one when several match. Fails
     * when none matches.
     */
    suspend fun get(
        rpId: String,
        challenge: ByteArray,
        allowCredentials: List<ByteArray>,
        select: suspend (List<CredentialSelectionItem>) -> CredentialSelectionItem,
    ): AuthenticatorAssertionResult

    companion object {
        @JvmStatic
        fun of(context: Context): IAuthApi = PlatformAuthenticator(context.applicationContext)
    }
}
