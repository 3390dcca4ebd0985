package com.bytedance.topgo.bean;

import java.io.Serializable;

import unnamed.JsonName;

/**
 * All three fields are public strings and stay null until assigned.
 */
public class MfaCodeResultBean implements Serializable {

    @JsonName(value = "result")
    public String result;

    @JsonName("email")
    public String email;

    @JsonName("mobile")
    public String mobile;
}
