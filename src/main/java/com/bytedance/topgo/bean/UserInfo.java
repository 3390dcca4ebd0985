/*
 * A plain Gson data holder for a user profile, with public fields read and written directly and no
 * methods of its own.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class UserInfo implements Serializable {

    /**
     * Some field names differ from their JSON keys: isAdmin reads admin and userid reads user_id.
     * Renaming a field keeps the JSON mapping, while changing the annotation key breaks it.
     */
    @SerializedName("admin")
    public boolean isAdmin;
    @SerializedName("admin_domain")
    public String adminDomain;
    /**
     * A missing applications key leaves this list null rather than empty.
     */
    @SerializedName("applications")
    public List<LabInfoBean> applications;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("de_email")
    public String deEmail;
    @SerializedName("de_mobile")
    public String deMobile;
    @SerializedName("department_id")
    public String departmentId;
    @SerializedName("department_path")
    public String departmentPath;
    @SerializedName("email")
    public String email;
    @SerializedName("enable")
    public boolean enable;
    @SerializedName("force_password_change")
    public boolean forcePasswordChange;
    @SerializedName("full_name")
    public String fullName;
    /**
     * id and status are primitive ints, so absent keys read as 0 and cannot be told apart from a
     * real 0.
     */
    @SerializedName("id")
    public int id;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("status")
    public int status;
    @SerializedName("open_id")
    public String openId;
    @SerializedName("user_id")
    public String userid;
    @SerializedName("mfa")
    public boolean mfa;
    @SerializedName("hiredate")
    public String hiredate;

    /**
     * 表示使用初始密码
     */
    @SerializedName("use_start_password")
    public boolean useStartPassword;
}
