package com.bytedance.topgo.bean;

import unnamed.JsonName;

public final class SdkConfigBean {
    /**
     * Reads false until set, because the field is a primitive.
     */
    @JsonName("system_push_enable")
    private boolean systemPushEnable;

    public final boolean getSystemPushEnable() {
        return this.systemPushEnable;
    }

    public final void setSystemPushEnable(boolean systemPushEnable) {
        this.systemPushEnable = systemPushEnable;
    }
}
