/*
 * Status of a WiFi certificate application as parsed by Gson: message, status code, certificate
 * id, device id and user id. The field names match their snake_case JSON keys. The fixed
 * serialVersionUID keeps the Java-serialized form readable as long as the fields stay the same.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class WifiCertApplyStatusBean implements Serializable {


    @SerializedName(value = "apply_msg")
    private String apply_msg;

    /**
     * A payload without this key leaves 0, which equals STATUS_CODE_REQUESTING, so a missing
     * status reads as still requesting.
     */
    @SerializedName(value = "apply_status")
    private int apply_status;

    @SerializedName(value = "cert_id")
    private int cert_id;

    @SerializedName(value = "device_id")
    private String device_id;

    @SerializedName(value = "user_id")
    private String user_id;

    public static final Companion Companion = new Companion();

    private static final long serialVersionUID = -4264441248665083366L;

    /**
     * The only status codes named here; any other value the server sends is stored unchanged.
     */
    public static final int STATUS_CODE_REQUESTING = 0;
    public static final int STATUS_CODE_SUCCESS = 1;

    public final String getApply_msg() {
        return this.apply_msg;
    }

    public final void setApply_msg(String apply_msg) {
        this.apply_msg = apply_msg;
    }

    public final int getApply_status() {
        return this.apply_status;
    }

    public final void setApply_status(int apply_status) {
        this.apply_status = apply_status;
    }

    public final int getCert_id() {
        return this.cert_id;
    }

    public final void setCert_id(int cert_id) {
        this.cert_id = cert_id;
    }

    public final String getDevice_id() {
        return this.device_id;
    }

    public final void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public final String getUser_id() {
        return this.user_id;
    }

    public final void setUser_id(String user_id) {
        this.user_id = user_id;
    }


    @Override
    public String toString() {
        return "WifiCertApplyStatusBean{apply_msg='" + this.apply_msg + "', apply_status=" + this.apply_status + ", cert_id=" + this.cert_id + ", device_id='" + this.device_id + "', user_id='" + this.user_id + "'}";
    }

    /**
     * Has no members and only a private constructor, so the static Companion field is its sole
     * instance.
     */
    public static final class Companion {

        private Companion() {
        }
    }
}
