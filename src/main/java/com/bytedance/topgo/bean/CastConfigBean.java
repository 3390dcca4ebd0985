package com.bytedance.topgo.bean;

import unnamed.ac1;

/**
 * Both values are null until set. No setter checks its argument.
 */
public final class CastConfigBean {

    @ac1("access_id")
    private String accessId;

    @ac1("access_key")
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
