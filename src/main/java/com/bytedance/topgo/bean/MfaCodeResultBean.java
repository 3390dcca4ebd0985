/*
 * Gson-decoded reply to an MFA code request, holding a result string and the email and mobile it
 * reports.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class MfaCodeResultBean implements Serializable {

    @SerializedName(value = "result")
    public String result;

    @SerializedName("email")
    public String email;

    @SerializedName("mobile")
    public String mobile;
}
