/*
 * Gson-decoded lookup reply holding whether MFA applies and which auth methods are listed; mfa
 * reads false when its key is absent.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class LookUpBean implements Serializable {
    @SerializedName("auth")
    public List<String> auth;

    @SerializedName("mfa")
    public boolean mfa;

    @Override
    public String toString() {
        return "LookUpBean{" +
                "mfa=" + mfa +
                ", auth=" + auth +
                '}';
    }
}
