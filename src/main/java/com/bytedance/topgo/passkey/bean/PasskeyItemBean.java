/*
 * Mutable Gson model for one saved passkey as returned by the credential list endpoint, holding a
 * numeric id, a credential id, a name and a creation time.
 */
package com.bytedance.topgo.passkey.bean;

import com.google.gson.annotations.SerializedName;

public final class PasskeyItemBean {
    /**
     * Fields are non-final with setters, so they can change after creation; unset numbers default
     * to 0 and strings to null.
     */
    @SerializedName("created_at") private long createdAt;
    @SerializedName("credential_id") private String credentialId;
    @SerializedName("id") private int id;
    @SerializedName("name") private String name;

    public final long getCreatedAt() {
        return this.createdAt;
    }

    public final String getCredentialId() {
        return this.credentialId;
    }

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public final void setCredentialId(String credentialId) {
        this.credentialId = credentialId;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
