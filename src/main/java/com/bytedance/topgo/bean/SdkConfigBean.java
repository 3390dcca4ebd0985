/*
 * Gson-decoded SDK config holding one flag, system_push_enable, which reads false when its key is
 * absent.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

public final class SdkConfigBean {
    @SerializedName("system_push_enable")
    private boolean systemPushEnable;

    public final boolean getSystemPushEnable() {
        return this.systemPushEnable;
    }

    public final void setSystemPushEnable(boolean systemPushEnable) {
        this.systemPushEnable = systemPushEnable;
    }
}
