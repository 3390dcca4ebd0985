/*
 * Describes a credential the server lists for exclusion, keeping its id as Base64 text along with
 * an optional type and transports. credId decodes the id to bytes on demand. shrink yields a copy
 * in which a public-key type and a lone internal transport are replaced by null.
 */
package com.bytedance.topgo.passkey.bean;

import com.bytedance.fido_sdk.base.ByteArrayUtil;

import java.util.List;

import com.google.gson.annotations.SerializedName;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CredentialExclude {

    @SerializedName(alternate = {"ID"}, value = "id")
    private final String b64id;

    @SerializedName(alternate = {"Transports"}, value = "transports")
    private final List<String> transports;

    @SerializedName(alternate = {"Type"}, value = "type")
    private final String type;
    public CredentialExclude(String type, String b64id, List<String> transports) {
        Intrinsics.checkNotNullParameter(b64id, "b64id");
        this.type = type;
        this.b64id = b64id;
        this.transports = transports;
    }

    /**
     * Decodes the id again on every call; nothing is cached.
     */
    public final byte[] credId() {
        return ByteArrayUtil.INSTANCE.decodeBase64(this.b64id);
    }

    public final String getB64id() {
        return this.b64id;
    }

    public final List<String> getTransports() {
        return this.transports;
    }

    public final String getType() {
        return this.type;
    }

    /**
     * Returns a new object and leaves this one unchanged. The type becomes null only when it
     * equals public-key. The transports become null only for a one-element list holding internal,
     * so [internal, usb] or an empty list is kept.
     */
    public final CredentialExclude shrink() {
        return new CredentialExclude(Intrinsics.areEqual(this.type, "public-key") ? null : this.type,
                this.b64id,
                this.transports != null && this.transports.size() == 1 && Intrinsics.areEqual(CollectionsKt.first(this.transports), "internal") ? null : this.transports);
    }

    public CredentialExclude(String type, String b64id, List transports, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(type, b64id, (mask & 4) != 0 ? null : transports);
    }
}
