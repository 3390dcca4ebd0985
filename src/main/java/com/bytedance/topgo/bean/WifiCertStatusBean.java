/*
 * Carries a certificate status reply: an integer status, a status message and a csr string, all
 * mapped from JSON by Gson. The getters and setters are independent plain accessors.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class WifiCertStatusBean implements Serializable {

    private static final long serialVersionUID = 4430728673057576782L;

    public static final Companion Companion = new Companion();

    @SerializedName("status_msg")
    private String status_msg;

    /**
     * Primitive int, so when the status key is absent the value is 0 and cannot be told apart from
     * an explicit 0.
     */
    @SerializedName("status")
    private int status;

    @SerializedName("csr")
    private String csr;

    public final String getCsr() {
        return this.csr;
    }

    public final int getStatus() {
        return this.status;
    }

    public final String getStatus_msg() {
        return this.status_msg;
    }

    public final void setCsr(String csr) {
        this.csr = csr;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setStatus_msg(String status_msg) {
        this.status_msg = status_msg;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Only status and status_msg are printed; the csr string is not part of the output.
        builder.append("WifiCertStatusBean{");
        builder.append("status=").append(this.status);
        builder.append(", status_msg='").append(this.status_msg).append("'}");
        return builder.toString();
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
