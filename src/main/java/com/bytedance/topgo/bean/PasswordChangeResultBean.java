/*
 * Gson-decoded reply to a password change, holding only the result string.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class PasswordChangeResultBean implements Serializable {
    @SerializedName("result")
    public String result;
}
