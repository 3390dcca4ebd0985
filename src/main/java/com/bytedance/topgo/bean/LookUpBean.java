package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.List;

import unnamed.JsonName;

/**
 * The fields are public. auth stays null and mfa false until assigned.
 */
public class LookUpBean implements Serializable {
    @JsonName("auth")
    public List<String> auth;

    @JsonName("mfa")
    public boolean mfa;

    @Override
    public String toString() {
        return "LookUpBean{" +
                "mfa=" + mfa +
                ", auth=" + auth +
                '}';
    }
}
