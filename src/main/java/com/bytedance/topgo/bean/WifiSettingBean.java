/*
 * Holds the Wi-Fi configuration delivered as JSON: settings for employee wireless, settings for
 * wired access (same shape as employee), guest settings and a flag to remove credentials on
 * logout. EmployeeSetting carries SSID lists, an account and password, certificate details, and a
 * WifiCertRequestInfoBean with the request's subject fields. When if_hide_password is set, its
 * password arrives encrypted and getDecryptPassword passes it through Wireguard.aesCFBDecrypt.
 * GuestSetting adds expiry values and a notify type that isNotifyBySms and isNotifyByPwd test
 * against the codes 1 and 2. Both setting classes start status at -1, so an absent status key can
 * be told apart from 0.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

import wireguard.Wireguard;

/**
 * Every nested type here, and WifiCertRequestInfoBean, implements Serializable, which java.io
 * serialization of this bean needs because they are reachable through its fields.
 */
public final class WifiSettingBean implements Serializable {

    @SerializedName("employee_setting")
    private EmployeeSetting employeeSetting;

    /**
     * Wired access reuses the EmployeeSetting type, so it has the same JSON shape and the same
     * password decryption rule as employee_setting.
     */
    @SerializedName("wired_setting")
    private EmployeeSetting wiredSetting;

    @SerializedName("guest_setting")
    private GuestSetting guestSetting;

    /**
     * Primitive boolean, so it reads as false when the key is absent.
     */
    @SerializedName("remove_credential_on_logout")
    private boolean removeCredentialOnLogout;

    public final EmployeeSetting getEmployeeSetting() {
        return this.employeeSetting;
    }

    public final GuestSetting getGuestSetting() {
        return this.guestSetting;
    }

    public final boolean getRemoveCredentialOnLogout() {
        return this.removeCredentialOnLogout;
    }

    public final EmployeeSetting getWiredSetting() {
        return this.wiredSetting;
    }

    public final void setEmployeeSetting(EmployeeSetting employeeSetting) {
        this.employeeSetting = employeeSetting;
    }

    public final void setGuestSetting(GuestSetting guestSetting) {
        this.guestSetting = guestSetting;
    }

    public final void setRemoveCredentialOnLogout(boolean removeCredentialOnLogout) {
        this.removeCredentialOnLogout = removeCredentialOnLogout;
    }

    public final void setWiredSetting(EmployeeSetting wiredSetting) {
        this.wiredSetting = wiredSetting;
    }

    /**
     * Wireless or wired settings for employees. Boxed and object fields stay null when their keys
     * are missing, while the primitive status and hidePassword fields fall back to their initial
     * values.
     */
    public static final class EmployeeSetting implements Serializable {

        @SerializedName("enable")
        private Boolean enable;

        /**
         * ssidList holds full SSID objects with a type and hide flag, while removeSsidList holds
         * only names.
         */
        @SerializedName("ssid_list")
        private List<SSID> ssidList;

        @SerializedName("remove_ssid_list")
        private List<String> removeSsidList;

        @SerializedName("account")
        private String account;

        @SerializedName("password")
        private String password;

        /**
         * Gson builds this class through its no-arg constructor, so the initializer runs and a
         * missing status key leaves -1 rather than 0.
         */
        @SerializedName("status")
        private int status = -1;

        /**
         * Controls whether getDecryptPassword decrypts the password or returns it unchanged.
         */
        @SerializedName("if_hide_password")
        private boolean hidePassword;

        @SerializedName("wifi_prompt")
        private WifiPrompt wifiPrompt;

        @SerializedName("support_auth_types")
        private List<String> supportAuthTypes;

        @SerializedName("cert_domain_name")
        private String certDomainName;

        /**
         * Subject fields for a certificate request, in the same form as WifiCertRequestInfoBean.
         */
        @SerializedName("csr_info")
        private WifiCertRequestInfoBean csrInfo;

        @SerializedName("backup_ssid")
        private String backupSsid;

        @SerializedName("admin_user_name")
        private String adminUserName;

        @SerializedName("wifi_eap_peap_apply_link")
        private String wifiPeapApplyLink;

        /**
         * trustedServerNames and trustedRootCaNames are plain string lists with no validation
         * here; either can be null if the key is absent.
         */
        @SerializedName("trusted_server_names")
        private List<String> trustedServerNames;

        @SerializedName("trusted_root_ca_names")
        private List<String> trustedRootCaNames;

        /**
         * One network entry: its name, a type string and a hidden flag, all mapped from JSON.
         */
        public static final class SSID implements Serializable {

            @SerializedName("name")
            private String name;

            @SerializedName("type")
            private String type;

            @SerializedName("is_hide")
            private boolean isHide;

            public final String getName() {
                return this.name;
            }

            public final String getType() {
                return this.type;
            }

            /**
             * The JSON key is is_hide and the field is isHide, but the accessors are named
             * isHide() and setHide().
             */
            public final boolean isHide() {
                return this.isHide;
            }

            public final void setHide(boolean isHide) {
                this.isHide = isHide;
            }

            public final void setName(String name) {
                this.name = name;
            }

            public final void setType(String type) {
                this.type = type;
            }

        }

        /**
         * Returns the stored value as received, which is encrypted when hidePassword is true; use
         * getDecryptPassword when the plain form is needed.
         */
        public final String getPassword() {
            return this.password;
        }

        public final void setPassword(String password) {
            this.password = password;
        }

        public final String getAccount() {
            return this.account;
        }

        public final void setAccount(String account) {
            this.account = account;
        }

        public final int getStatus() {
            return this.status;
        }

        public final void setStatus(int status) {
            this.status = status;
        }

        public final boolean getHidePassword() {
            return this.hidePassword;
        }

        public final void setHidePassword(boolean hidePassword) {
            this.hidePassword = hidePassword;
        }

        public final WifiPrompt getWifiPrompt() {
            return this.wifiPrompt;
        }

        public final void setWifiPrompt(WifiPrompt wifiPrompt) {
            this.wifiPrompt = wifiPrompt;
        }

        public final Boolean getEnable() {
            return this.enable;
        }

        public final void setEnable(Boolean enable) {
            this.enable = enable;
        }


        public final List<SSID> getSsidList() {
            return this.ssidList;
        }

        public final void setSsidList(List<SSID> ssidList) {
            this.ssidList = ssidList;
        }

        public final List<String> getRemoveSsidList() {
            return this.removeSsidList;
        }

        public final void setRemoveSsidList(List<String> removeSsidList) {
            this.removeSsidList = removeSsidList;
        }

        public final List<String> getSupportAuthTypes() {
            return this.supportAuthTypes;
        }

        public final void setSupportAuthTypes(List<String> supportAuthTypes) {
            this.supportAuthTypes = supportAuthTypes;
        }

        public final String getCertDomainName() {
            return this.certDomainName;
        }

        public final void setCertDomainName(String certDomainName) {
            this.certDomainName = certDomainName;
        }

        public final WifiCertRequestInfoBean getCsrInfo() {
            return this.csrInfo;
        }

        public final void setCsrInfo(WifiCertRequestInfoBean csrInfo) {
            this.csrInfo = csrInfo;
        }

        public final String getBackupSsid() {
            return this.backupSsid;
        }

        public final void setBackupSsid(String backupSsid) {
            this.backupSsid = backupSsid;
        }

        public final String getAdminUserName() {
            return this.adminUserName;
        }

        public final void setAdminUserName(String adminUserName) {
            this.adminUserName = adminUserName;
        }

        public final String getWifiPeapApplyLink() {
            return this.wifiPeapApplyLink;
        }

        public final void setWifiPeapApplyLink(String wifiPeapApplyLink) {
            this.wifiPeapApplyLink = wifiPeapApplyLink;
        }

        public final List<String> getTrustedServerNames() {
            return this.trustedServerNames;
        }

        public final void setTrustedServerNames(List<String> trustedServerNames) {
            this.trustedServerNames = trustedServerNames;
        }

        public final List<String> getTrustedRootCaNames() {
            return this.trustedRootCaNames;
        }

        public final void setTrustedRootCaNames(List<String> trustedRootCaNames) {
            this.trustedRootCaNames = trustedRootCaNames;
        }

        // The password is delivered encrypted when the server asks to hide it.
        public final String getDecryptPassword() {
            String password = this.password;
            // When hidePassword is false the stored value comes back unchanged, including null.
            // For example, password "abc" with hidePassword false returns "abc". When hidePassword
            // is true the value goes to Wireguard.aesCFBDecrypt instead.
            return this.hidePassword ? Wireguard.aesCFBDecrypt(password) : password;
        }

    }

    /**
     * Prompt settings: content and content_discon strings plus a tell_wifi_state flag. All three
     * are object types, so each is null when its key is absent.
     */
    public static final class WifiPrompt implements Serializable {

        @SerializedName("content")
        private String content;

        @SerializedName("content_discon")
        private String contentDiscon;

        @SerializedName("tell_wifi_state")
        private Boolean tellWifiState;

        public final String getContent() {
            return this.content;
        }

        public final void setContent(String content) {
            this.content = content;
        }

        public final String getContentDiscon() {
            return this.contentDiscon;
        }

        public final void setContentDiscon(String contentDiscon) {
            this.contentDiscon = contentDiscon;
        }

        public final Boolean getTellWifiState() {
            return this.tellWifiState;
        }

        public final void setTellWifiState(Boolean tellWifiState) {
            this.tellWifiState = tellWifiState;
        }

    }


    /**
     * Guest Wi-Fi settings: enable flags for the whole setting, for password access and for QR
     * access, expiry values, a network name, input types, a status, an account flag and a notify
     * type.
     */
    public static final class GuestSetting implements Serializable {

        @SerializedName("enable")
        private Boolean enable;

        @SerializedName("enable_pass")
        private Boolean enablePass;

        @SerializedName("enable_qr")
        private Boolean enableQR;

        /**
         * expiration and expirationUnit are kept as raw integers; this class does not combine them
         * or interpret the unit code.
         */
        @SerializedName("expiration")
        private Integer expiration;

        @SerializedName("expiration_unit")
        private Integer expirationUnit;

        @SerializedName("wifi_name")
        private String wifiName;

        @SerializedName("input_types")
        private List<String> inputTypes;

        /**
         * As in EmployeeSetting, the -1 initializer survives Gson deserialization when the key is
         * missing, because the no-arg constructor runs.
         */
        @SerializedName("status")
        private int status = -1;

        @SerializedName("has_account")
        private Boolean hasAccount;

        /**
         * Raw code checked by isNotifyBySms (1) and isNotifyByPwd (2); any other value, or null,
         * makes both return false.
         */
        @SerializedName("notify_type")
        private Integer notifyType;

        public final Boolean getEnablePass() {
            return this.enablePass;
        }

        public final void setEnablePass(Boolean enablePass) {
            this.enablePass = enablePass;
        }

        public final Boolean getEnableQR() {
            return this.enableQR;
        }

        public final void setEnableQR(Boolean enableQR) {
            this.enableQR = enableQR;
        }

        public final Integer getExpiration() {
            return this.expiration;
        }

        public final void setExpiration(Integer expiration) {
            this.expiration = expiration;
        }

        public final Integer getExpirationUnit() {
            return this.expirationUnit;
        }

        public final void setExpirationUnit(Integer expirationUnit) {
            this.expirationUnit = expirationUnit;
        }

        public final Boolean getEnable() {
            return this.enable;
        }

        public final void setEnable(Boolean enable) {
            this.enable = enable;
        }

        public final String getWifiName() {
            return this.wifiName;
        }

        public final void setWifiName(String wifiName) {
            this.wifiName = wifiName;
        }

        public final List<String> getInputTypes() {
            return this.inputTypes;
        }

        public final void setInputTypes(List<String> inputTypes) {
            this.inputTypes = inputTypes;
        }

        public final int getStatus() {
            return this.status;
        }

        public final void setStatus(int status) {
            this.status = status;
        }

        public final Boolean getHasAccount() {
            return this.hasAccount;
        }

        public final void setHasAccount(Boolean hasAccount) {
            this.hasAccount = hasAccount;
        }

        public final Integer getNotifyType() {
            return this.notifyType;
        }

        public final void setNotifyType(Integer notifyType) {
            this.notifyType = notifyType;
        }

        /**
         * Checks for null before comparing, so a missing notify_type gives false instead of a
         * NullPointerException from unboxing. For example, 2 gives true, while 1 or null gives
         * false.
         */
        public final boolean isNotifyByPwd() {
            Integer type = this.notifyType;
            int pwdType = 2;
            // Comparing the Integer with an int unboxes it, so this compares values, not object
            // references.
            return type != null && type == pwdType;
        }

        /**
         * Same pattern as isNotifyByPwd but with code 1; for example, 1 gives true, and 2, 0 or
         * null give false.
         */
        public final boolean isNotifyBySms() {
            Integer type = this.notifyType;
            int smsType = 1;
            return type != null && type == smsType;
        }
    }
}
