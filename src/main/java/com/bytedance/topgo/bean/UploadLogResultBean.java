package com.bytedance.topgo.bean;

/**
 * The result of a log collection task: code 0 uploaded, 1 failed (msg says why).
 */
public final class UploadLogResultBean {
    private final int code;
    private final String msg;
    private final String taskId;

    public UploadLogResultBean(int code, String msg, String taskId) {
        this.code = code;
        this.msg = msg;
        this.taskId = taskId;
    }
}
