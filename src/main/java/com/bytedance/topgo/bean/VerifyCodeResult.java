/*
 * A Gson holder for the reply to a code verification: a result string plus url, mobile and email,
 * all public and null when absent.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 *
 * @property type  不再使用
 */
public class VerifyCodeResult implements Serializable {
    @SerializedName("result")
    public String result;
    @SerializedName("url")
    public String url;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("email")
    public String email;

    @SerializedName("type")
    @Deprecated
    public String type;
}
