/*
 * Pairs a role string with a health flag read from JSON. isHealthy is a Boolean, so it has three
 * states: true, false, or null when the key is absent, and toString prints whichever it holds.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

public final class DisasterInfoBean {

    @SerializedName("role")
    private String role;

    @SerializedName("is_healthy")
    private Boolean isHealthy;

    public final String getRole() {
        return role;
    }

    public final Boolean isHealthy() {
        return this.isHealthy;
    }

    public final void setHealthy(Boolean value) {
        isHealthy = value;
    }

    public final void setRole(String value) {
        role = value;
    }

    @Override
    public String toString() {
        return "DisasterInfoBean(role=" + role + ", isHealthy=" + isHealthy + ")";
    }
}
