package com.bytedance.topgo.bean;

import java.io.Serializable;

import unnamed.ac1;

public class CSRFTokenBean implements Serializable {
    /**
     * The ac1 name contains a hyphen, which a Java field name cannot, so the two names differ.
     */
    @ac1("csrf-token")
    public String token;
}
