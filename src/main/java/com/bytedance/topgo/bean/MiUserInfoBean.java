package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

/** The Mi account of the signed-in user: its uid and auth token. */
public class MiUserInfoBean {
    @SerializedName("uid")
    public String uid;

    @SerializedName("auth")
    public String auth;
}
