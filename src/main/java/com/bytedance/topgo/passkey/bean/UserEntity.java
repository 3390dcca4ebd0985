/*
 * User identity from a registration response, with a Base64 id, a name and a display name, each
 * readable from snake_case or capitalized JSON keys; toUE converts it to the SDK's user entity.
 */
package com.bytedance.topgo.passkey.bean;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class UserEntity {
    @SerializedName(alternate = {"DisplayName"}, value = "display_name")
    private final String displayName;

    /**
     * Held as Base64 text; only toUE decodes it to bytes.
     */
    @SerializedName(alternate = {"ID"}, value = "id")
    private final String b64Id;

    @SerializedName(alternate = {"Name"}, value = "name")
    private final String name;

    /**
     * All three values are required, and null for any of them throws.
     */
    public UserEntity(String b64Id, String name, String displayName) {
        Intrinsics.checkNotNullParameter(b64Id, "b64Id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(displayName, "displayName");
        this.b64Id = b64Id;
        this.name = name;
        this.displayName = displayName;
    }

    public final String getB64Id() {
        return this.b64Id;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final String getName() {
        return this.name;
    }
}
