package com.bytedance.topgo.bean;

import unnamed.JsonKey;

/**
 * Log collection task. expiredAt is a primitive long and reads 0 until set.
 */
public final class WsLogCollectBean {

    @JsonKey("task_id")
    private String taskId;

    @JsonKey("url")
    private String url;

    @JsonKey("expired_at")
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
        // The url is printed in full as part of the text.
        builder.append("WsLogCollectBean(taskId=").append(this.taskId).append(", url=").append(this.url).append(", expiredAt=");
        builder.append(this.expiredAt).append(')');
        return builder.toString();
    }
}
