/*
 * Gson-decoded MFA type info: a single type, a list of types, the MFA scene, and the mobile and
 * email tied to it.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class MfaTypeBean implements Serializable {
    @SerializedName("type")
    public String type;

    @SerializedName("types")
    public ArrayList<String> types;

    @SerializedName("mfa_scene")
    public String mfaScene;

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("email")
    public String email;
}
