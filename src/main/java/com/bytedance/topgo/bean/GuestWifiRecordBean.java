/*
 * One guest Wi-Fi record. Account, mobile, password, status, reason, type, id, expiration and time
 * come from JSON under their keys. Period, wifiName, sectionTitle and viewType have no
 * SerializedName, so Gson matches them by field name; otherwise only their setters fill them. The
 * class is Serializable, so a whole record can be passed on as one object.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GuestWifiRecordBean implements Serializable {

    /**
     * Named status codes 1 to 3. The status field is a boxed Integer, so compare it with these
     * through equals or after a null check, because unboxing null throws.
     */
    public static final int STATUS_ACTIVE = 2;
    public static final int STATUS_EXPIRED = 3;
    public static final int STATUS_NOT_ACTIVE = 1;

    /**
     * Singleton holder created with a null marker. Companion declares no members of its own.
     */
    public static final Companion Companion = new Companion(null);

    @SerializedName("account")
    private String account;

    /**
     * Boxed Long values that are null when the JSON lacks the key. This class does not fix their
     * units.
     */
    @SerializedName("expiration")
    private Long expiration;

    @SerializedName("id")
    private Integer id;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("password")
    private String password;

    @SerializedName("reason")
    private Integer reason;

    @SerializedName("status")
    private Integer status;

    @SerializedName("time")
    private Long time;

    @SerializedName("type")
    private Integer type;

    private Integer period;

    private String wifiName;

    private String sectionTitle;

    /**
     * Defaults to 1003 for every new instance, including the ones Gson builds, unless the JSON has
     * a viewType key or setViewType changes it.
     */
    private int viewType = 1003;

    public final String getAccount() {
        return this.account;
    }

    public final Long getExpiration() {
        return this.expiration;
    }

    public final Integer getId() {
        return this.id;
    }

    public final String getMobile() {
        return this.mobile;
    }

    public final String getPassword() {
        return this.password;
    }

    public final Integer getPeriod() {
        return this.period;
    }

    public final Integer getReason() {
        return this.reason;
    }

    public final String getSectionTitle() {
        return this.sectionTitle;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final Long getTime() {
        return this.time;
    }

    public final Integer getType() {
        return this.type;
    }

    public final int getViewType() {
        return this.viewType;
    }

    public final String getWifiName() {
        return this.wifiName;
    }

    public final void setAccount(String value) {
        this.account = value;
    }

    public final void setExpiration(Long expiration) {
        this.expiration = expiration;
    }

    public final void setId(Integer value) {
        this.id = value;
    }

    public final void setMobile(String value) {
        this.mobile = value;
    }

    public final void setPassword(String value) {
        this.password = value;
    }

    public final void setPeriod(Integer value) {
        this.period = value;
    }

    public final void setReason(Integer value) {
        this.reason = value;
    }

    public final void setSectionTitle(String value) {
        this.sectionTitle = value;
    }

    public final void setStatus(Integer value) {
        this.status = value;
    }

    public final void setTime(Long time) {
        this.time = time;
    }

    public final void setType(Integer value) {
        this.type = value;
    }

    public final void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public final void setWifiName(String value) {
        this.wifiName = value;
    }

    /**
     * Declares only constructors. The private one blocks outside creation, and the public one
     * takes a DefaultConstructorMarker it ignores, which makes new Companion(null) above compile.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
