// Stand-in for the vendor FIDO SDK (not published on any registry): the WebAuthn user entity.
package com.bytedance.fido_sdk.base.data;

public final class PublicKeyCredentialUserEntity {
    public final byte[] id;
    public final String name;
    public final String displayName;

    public PublicKeyCredentialUserEntity(byte[] id, String name, String displayName) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
    }
}
