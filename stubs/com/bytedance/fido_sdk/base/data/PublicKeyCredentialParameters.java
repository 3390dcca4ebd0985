// Stand-in for the vendor FIDO SDK (not published on any registry): WebAuthn credential
// parameters (type and COSE algorithm).
package com.bytedance.fido_sdk.base.data;

public final class PublicKeyCredentialParameters {
    public final String type;
    public final int alg;

    public PublicKeyCredentialParameters(String type, int alg) {
        this.type = type;
        this.alg = alg;
    }
}
