/*
 * Wraps the task_info object of a JSON response as a WsLogCollectBean. The field is null when that
 * key is absent.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

public final class LogCollectTaskInfo {

    @SerializedName("task_info")
    private WsLogCollectBean taskInfo;

    public final WsLogCollectBean getTaskInfo() {
        return taskInfo;
    }

    public final void setTaskInfo(WsLogCollectBean wsLogCollectBean) {
        taskInfo = wsLogCollectBean;
    }
}
