/*
 * Holds a Wi-Fi account lookup result: a need_select flag, the list of accounts and a chosen
 * account id, each mapped from JSON by Gson. Every entry in the list is a WifiAccount with its own
 * id, credentials, mobile number and integer codes. All fields are boxed or object types, so any
 * key missing from the JSON reads back as null rather than false or 0. Callers that unbox these
 * values must check for null first.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure, and any member
 * change alters it and breaks reading older serialized copies.
 */
public final class WifiScanResultBean implements Serializable {

    /**
     * Boxed Boolean: null means the key was not sent, which is distinct from false.
     */
    @SerializedName("need_select")
    private Boolean needSelect;

    @SerializedName("accounts")
    private List<WifiAccount> accounts;

    /**
     * Boxed Integer, null when absent; unboxing it without a check throws NullPointerException.
     */
    @SerializedName("account_id")
    private Integer accountId;

    public final Integer getAccountId() {
        return this.accountId;
    }

    /**
     * Returns the stored list itself, so changes made through the returned reference change this
     * bean's accounts.
     */
    public final List<WifiAccount> getAccounts() {
        return this.accounts;
    }

    public final Boolean getNeedSelect() {
        return this.needSelect;
    }

    public final void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public final void setAccounts(List<WifiAccount> accounts) {
        this.accounts = accounts;
    }

    public final void setNeedSelect(Boolean needSelect) {
        this.needSelect = needSelect;
    }

    /**
     * One account entry. It implements Serializable because the outer bean holds a list of these
     * and java.io serialization of the outer bean would fail otherwise.
     */
    public static final class WifiAccount implements Serializable {

        @SerializedName("account")
        private String account;

        @SerializedName("id")
        private Integer id;

        @SerializedName("mobile")
        private String mobile;

        /**
         * Stored exactly as received; unlike EmployeeSetting.getDecryptPassword, nothing in this
         * class decrypts it.
         */
        @SerializedName("password")
        private String password;

        /**
         * reason, status and type are raw integer codes; this class defines no constants for their
         * values.
         */
        @SerializedName("reason")
        private Integer reason;

        @SerializedName("status")
        private Integer status;

        @SerializedName("time")
        private String time;

        @SerializedName("type")
        private Integer type;

        public final String getAccount() {
            return this.account;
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

        public final Integer getReason() {
            return this.reason;
        }

        public final Integer getStatus() {
            return this.status;
        }

        public final String getTime() {
            return this.time;
        }

        public final Integer getType() {
            return this.type;
        }

        public final void setAccount(String account) {
            this.account = account;
        }

        public final void setId(Integer id) {
            this.id = id;
        }

        public final void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public final void setPassword(String password) {
            this.password = password;
        }

        public final void setReason(Integer reason) {
            this.reason = reason;
        }

        public final void setStatus(Integer status) {
            this.status = status;
        }

        public final void setTime(String time) {
            this.time = time;
        }

        public final void setType(Integer type) {
            this.type = type;
        }
    }
}
