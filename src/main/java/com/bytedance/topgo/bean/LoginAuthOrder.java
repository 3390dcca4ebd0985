package com.bytedance.topgo.bean;

import java.io.Serializable;

/** One sign-in method of the login settings' order ("login_orders"). */
public class LoginAuthOrder implements Serializable {
    public final String type;

    public LoginAuthOrder(String type) {
        this.type = type;
    }
}
