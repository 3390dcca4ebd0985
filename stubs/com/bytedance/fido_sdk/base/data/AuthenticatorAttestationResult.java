// Stand-in for the vendor FIDO SDK (not published on any registry): what an authenticator
// answers to a WebAuthn create() request.
package com.bytedance.fido_sdk.base.data;

public final class AuthenticatorAttestationResult {
    private final byte[] credentialId;
    private final byte[] attestationObject;
    private final String clientDataJson;

    public AuthenticatorAttestationResult(byte[] credentialId, byte[] attestationObject, String clientDataJson) {
        this.credentialId = credentialId;
        this.attestationObject = attestationObject;
        this.clientDataJson = clientDataJson;
    }

    public byte[] getCredentialId() { return credentialId; }
    /** CBOR {"fmt":"none","attStmt":{},"authData":...}; authData holds the credential's public key (COSE, ES256). */
    public byte[] getAttestationObject() { return attestationObject; }
    public String getClientDataJson() { return clientDataJson; }
}
