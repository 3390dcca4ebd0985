package com.bytedance.topgo.bean;

import unnamed.ac1;

/**
 * Wraps a single task bean, which may be null.
 */
public final class LogCollectTaskInfo {

    @ac1("task_info")
    private WsLogCollectBean taskInfo;

    public final WsLogCollectBean getTaskInfo() {
        return taskInfo;
    }

    public final void setTaskInfo(WsLogCollectBean wsLogCollectBean) {
        taskInfo = wsLogCollectBean;
    }
}
