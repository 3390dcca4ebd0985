package com.bytedance.topgo.bean;

import java.io.Serializable;

/** The outcome of the device security checks. */
public class SecurityCheckResultBean implements Serializable {
}
