/*
 * Carries a login reply decoded by Gson: the result string, whether more verification is needed, a
 * URL, the list of auth methods and a timestamp.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class LoginResult implements Serializable {

    @SerializedName(value = "login_result")
    public String loginResult;

    /**
     * Primitive fields, so a reply without need_verify or timestamp leaves false and 0 rather than
     * null.
     */
    @SerializedName(value = "need_verify")
    public boolean needVerify;

    @SerializedName(value = "url")
    public String url;

    @SerializedName(value = "auth")
    public List<String> auth;

    @SerializedName(value = "timestamp")
    public long timestamp;

    @Override
    public String toString() {
        return "LoginResult{" +
                "loginResult='" + loginResult + '\'' +
                ", url='" + url + '\'' +
                ", auth=" + auth +
                ", timestamp=" + timestamp +
                ", needVerify=" + needVerify +
                '}';
    }
}
