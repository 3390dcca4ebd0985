package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.JsonName;

/**
 * type is a single string and types is a list. All fields stay null until assigned.
 */
public class MfaTypeBean implements Serializable {
    @JsonName("type")
    public String type;

    @JsonName("types")
    public ArrayList<String> types;

    @JsonName("mfa_scene")
    public String mfaScene;

    @JsonName("mobile")
    public String mobile;

    @JsonName("email")
    public String email;
}
