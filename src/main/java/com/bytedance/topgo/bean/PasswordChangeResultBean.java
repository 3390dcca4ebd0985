package com.bytedance.topgo.bean;

import java.io.Serializable;

import unnamed.JsonName;

/**
 * Carries only the result string, which stays null until assigned.
 */
public class PasswordChangeResultBean implements Serializable {
    @JsonName("result")
    public String result;
}
