package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.JsonName;

public class LoginSettingBean implements Serializable {
    /**
     * Only this exact value makes isV1Login return true.
     */
    public static final String LOGIN_VERSION_V1 = "v1";

    @JsonName("login_name")
    public String loginName;

    @JsonName("login_userid_name")
    public String loginUserIdName;

    @JsonName(value = "login_icon")
    public String loginIcon;

    @JsonName(value = "login_version")
    public String loginVersion;

    @JsonName("login_account")
    public ArrayList<String> loginAccount;

    @JsonName("admin")
    public Admin admin;

    /**
     * 是否开启企业办公网络登录
     */
    @JsonName("login_enable")
    public boolean enableCorplink;

    /**
     * 是否开启 LDAP 登录
     */
    @JsonName("login_enable_ldap")
    public boolean enableLdap;

    /**
     * LDAP 登录名称
     */
    @JsonName("login_ldap_name")
    public String loginLdapName;

    @JsonName("login_verify_type")
    public ArrayList<String> loginVerifyType;

    @JsonName(value = "login_orders")
    public ArrayList<String> loginOrders;

    @JsonName(value = "passkey_enabled")
    public boolean passkeyEnabled;

    @JsonName(value = "forget_password_switch")
    public boolean forgetPasswordEnable = false;

    @JsonName(value = "forget_password")
    public ForgetPassword forgetPassword;

    @JsonName(value = "forget_password_hint")
    public String forgetPasswordHint;


    /**
     * The TYPE_ constants name the known values for the type field.
     */
    public static class ForgetPassword implements Serializable {
        public static final String TYPE_RESET = "reset";
        public static final String TYPE_TIPS = "tips";
        public static final String TYPE_LINK = "link";

        @JsonName(value = "enable")
        public boolean enable;

        @JsonName(value = "type")
        public String type;

        @JsonName(value = "mfa_types")
        public ArrayList<String> mfaTypes;

        @JsonName(value = "hint")
        public String hint;

        @JsonName(value = "link")
        public String link;
    }

    /**
     * Two field names differ from their JSON keys: name reads full_name and department reads
     * department_path. Only name is public; the other fields are package-private.
     */
    public static class Admin implements Serializable {
        @JsonName("full_name")
        public String name;

        @JsonName("avatar")
        String avatar;

        @JsonName("id")
        int id;

        @JsonName("email")
        String email;

        @JsonName("department_id")
        int departmentID;

        @JsonName("department_path")
        String department;

        @JsonName("status")
        int status;

        @JsonName("mobile")
        String mobile;
    }

    /**
     * The match is exact and case-sensitive. A null loginVersion returns false instead of
     * throwing, because equals is called on the constant.
     */
    public boolean isV1Login() {
        return LOGIN_VERSION_V1.equals(loginVersion);
    }
}
