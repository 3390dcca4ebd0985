/*
 * Password rule sent with a login next step: a length and a TenantConfigBean.PasswordRule, decoded
 * by Gson, with getters, setters and a toString that prints both values.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class PasswordRuleBean implements Serializable {
    /**
     * Primitive int, so a reply without length reads 0.
     */
    @SerializedName("length")
    private int length;
    @SerializedName("rule")
    private TenantConfigBean.PasswordRule rule;

    public final int getLength() {
        return this.length;
    }

    public final TenantConfigBean.PasswordRule getRule() {
        return this.rule;
    }

    public final void setLength(int length) {
        this.length = length;
    }

    public final void setRule(TenantConfigBean.PasswordRule rule) {
        this.rule = rule;
    }

    @Override
    public String toString() {
        return "PasswordRuleBean(length=" + this.length + ", rule=" + this.rule + ')';
    }
}
