package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.List;

import unnamed.JsonName;

/**
 * Fields are public and set directly. needVerify and timestamp are primitives, so they read false
 * and 0 until assigned.
 */
public class LoginResult implements Serializable {

    @JsonName(value = "login_result")
    public String loginResult;

    @JsonName(value = "need_verify")
    public boolean needVerify;

    @JsonName(value = "url")
    public String url;

    @JsonName(value = "auth")
    public List<String> auth;

    @JsonName(value = "timestamp")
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
