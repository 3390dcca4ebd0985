/*
 * Holds an access id and an access key that Gson reads from access_id and access_key. Both are
 * null when absent, and the getters and setters do no checks.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

public final class CastConfigBean {

    @SerializedName("access_id")
    private String accessId;

    @SerializedName("access_key")
    private String accessKey;

    public final String getAccessId() {
        return this.accessId;
    }

    public final String getAccessKey() {
        return this.accessKey;
    }

    public final void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public final void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }
}
