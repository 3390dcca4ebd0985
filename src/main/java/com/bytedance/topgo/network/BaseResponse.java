package com.bytedance.topgo.network;

import com.bytedance.topgo.bean.LogoutReason;
import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every server reply: code 0 is success and data holds the result; any other code
 * comes with a message, an optional action and, for a forced logout, the reason.
 */
public class BaseResponse<T> {
    /** Public too: the response cache (ResponseCacheFunction) reads it as a field. */
    @SerializedName("code")
    public int code;
    @SerializedName("message")
    private String message;
    @SerializedName("action")
    private String action;
    @SerializedName("logout_reason")
    private LogoutReason logoutReason;
    @SerializedName("data")
    private T data;

    public BaseResponse() {
    }

    /** An answer made on this side: a request that got no envelope back. */
    public BaseResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public String getAction() {
        return this.action;
    }

    public LogoutReason getLogoutReason() {
        return this.logoutReason;
    }

    public T getData() {
        return this.data;
    }

    @Override
    public String toString() {
        return "BaseResponse(code=" + this.code + ", message=" + this.message + ", action=" + this.action + ", data=" + this.data + ')';
    }
}
