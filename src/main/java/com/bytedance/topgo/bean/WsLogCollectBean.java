/*
 * Holds a log collection task: a task id, a URL and an expiry value as a long, filled by Gson from
 * the task_id, url and expired_at keys. The accessors are independent, and toString prints all
 * three fields.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Unlike the Wi-Fi beans, this class does not implement Serializable, so it cannot be passed where
 * java.io serialization is required.
 */
public final class WsLogCollectBean {

    @SerializedName("task_id")
    private String taskId;

    @SerializedName("url")
    private String url;

    /**
     * Primitive long, so a missing expired_at key reads as 0; this class does not state the time
     * unit.
     */
    @SerializedName("expired_at")
    private long expiredAt;

    public final long getExpiredAt() {
        return this.expiredAt;
    }

    public final String getTaskId() {
        return this.taskId;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setExpiredAt(long expiredAt) {
        this.expiredAt = expiredAt;
    }

    public final void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("WsLogCollectBean(taskId=").append(this.taskId).append(", url=").append(this.url).append(", expiredAt=");
        builder.append(this.expiredAt).append(')');
        return builder.toString();
    }
}
