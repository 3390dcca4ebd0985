/*
 * Describes the login page settings decoded by Gson: display names and icon, which login kinds are
 * enabled, the verify types and their order, passkey support, the forgot-password options with
 * their nested ForgetPassword block, and an Admin record. isV1Login is the only logic and compares
 * loginVersion with LOGIN_VERSION_V1.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class LoginSettingBean implements Serializable {
    public static final String LOGIN_VERSION_V1 = "v1";

    @SerializedName("login_name")
    public String loginName;

    @SerializedName("login_userid_name")
    public String loginUserIdName;

    @SerializedName(value = "login_icon")
    public String loginIcon;

    @SerializedName(value = "login_version")
    public String loginVersion;

    @SerializedName("login_account")
    public ArrayList<String> loginAccount;

    @SerializedName("admin")
    public Admin admin;

    /**
     * 是否开启企业办公网络登录
     */
    @SerializedName("login_enable")
    public boolean enableCorplink;

    /**
     * 是否开启 LDAP 登录
     */
    @SerializedName("login_enable_ldap")
    public boolean enableLdap;

    /**
     * LDAP 登录名称
     */
    @SerializedName("login_ldap_name")
    public String loginLdapName;

    @SerializedName("login_verify_type")
    public ArrayList<String> loginVerifyType;

    @SerializedName(value = "login_orders")
    public ArrayList<String> loginOrders;

    @SerializedName(value = "passkey_enabled")
    public boolean passkeyEnabled;

    /**
     * The initializer matches the boolean default, so the field stays false when the
     * forget_password_switch key is absent.
     */
    @SerializedName(value = "forget_password_switch")
    public boolean forgetPasswordEnable = false;

    @SerializedName(value = "forget_password")
    public ForgetPassword forgetPassword;

    @SerializedName(value = "forget_password_hint")
    public String forgetPasswordHint;


    /**
     * Nested settings for the forgot-password flow; TYPE_RESET, TYPE_TIPS and TYPE_LINK are the
     * string values declared here for type.
     */
    public static class ForgetPassword implements Serializable {
        public static final String TYPE_RESET = "reset";
        public static final String TYPE_TIPS = "tips";
        public static final String TYPE_LINK = "link";

        @SerializedName(value = "enable")
        public boolean enable;

        @SerializedName(value = "type")
        public String type;

        @SerializedName(value = "mfa_types")
        public ArrayList<String> mfaTypes;

        @SerializedName(value = "hint")
        public String hint;

        @SerializedName(value = "link")
        public String link;
    }

    /**
     * Only name is public; the other fields are package-private, so code outside this package can
     * read only the admin's full name.
     */
    public static class Admin implements Serializable {
        @SerializedName("full_name")
        public String name;

        @SerializedName("avatar")
        String avatar;

        @SerializedName("id")
        int id;

        @SerializedName("email")
        String email;

        @SerializedName("department_id")
        int departmentID;

        @SerializedName("department_path")
        String department;

        @SerializedName("status")
        int status;

        @SerializedName("mobile")
        String mobile;
    }

    public boolean isV1Login() {
        // Calls equals on the constant, so a null loginVersion returns false instead of throwing;
        // any value other than exactly "v1", such as "V1" or "v2", also returns false.
        return LOGIN_VERSION_V1.equals(loginVersion);
    }
}
