// Stand-in for the vendor FIDO SDK (not published on any registry): the WebAuthn relying party.
package com.bytedance.fido_sdk.base.data;

public final class PublicKeyCredentialRpEntity {
    public final String id;
    public final String name;

    public PublicKeyCredentialRpEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
