// Stand-in for the vendor FIDO SDK (not published on any registry): what an authenticator
// answers to a WebAuthn get() request.
package com.bytedance.fido_sdk.base.data;

public final class AuthenticatorAssertionResult {
    private final byte[] credentialId;
    private final byte[] authenticatorData;
    private final String clientDataJson;
    private final byte[] signature;
    private final byte[] userHandle;

    public AuthenticatorAssertionResult(byte[] credentialId, byte[] authenticatorData, String clientDataJson,
                                        byte[] signature, byte[] userHandle) {
        this.credentialId = credentialId;
        this.authenticatorData = authenticatorData;
        this.clientDataJson = clientDataJson;
        this.signature = signature;
        this.userHandle = userHandle;
    }

    public byte[] getCredentialId() { return credentialId; }
    public byte[] getAuthenticatorData() { return authenticatorData; }
    public String getClientDataJson() { return clientDataJson; }
    public byte[] getSignature() { return signature; }
    public byte[] getUserHandle() { return userHandle; }
}
