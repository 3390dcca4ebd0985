package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class CSRFTokenBean implements Serializable {
    /**
     * The JSON key contains a hyphen, which a Java field name cannot, so the two names differ.
     */
    @SerializedName("csrf-token")
    public String token;
}
