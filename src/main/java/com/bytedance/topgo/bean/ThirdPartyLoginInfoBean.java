/*
 * Holds one third-party login entry as parsed from JSON through Gson: string fields for the app
 * identifiers, callback and login details, a custom flag, and display fields. Most members simply
 * store and return a field. getFullTitle is the one getter that substitutes a value, and toString
 * lists every field. The class is Serializable, so entries can also pass through Java
 * serialization.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import unnamed.LayoutInflaterUtil;
import com.google.gson.annotations.SerializedName;

/**
 *
 * @property alias             企业自定义应用别名
 * @property aliasKey         企业自定义应用别名拼音
 * @property appid             应用的客户端ID
 * @property agentid           企业自定义应用ID
 * @property schema            回调schema
 * @property state             生成的state
 * @property scope             应用要求向用户申请的参数，有多个时用逗号分隔
 * @property loginUrl          应用的认证地址
 * @property notice            多因子认证的提示文案
 * @property token             登录获取到的token
 * @property isCustom          是否是自定义第三方登录
 * @property fullTitle         自定义第三方登录展示全名称，为空时使用简称
 * @property icon              自定义第三方登录展示icon
 * @property abbreviation      自定义第三方登录简称
 *
 */
public final class ThirdPartyLoginInfoBean implements Serializable {

    /**
     * abbreviation doubles as the fallback display name: getFullTitle returns it whenever
     * fullTitle is null or empty.
     */
    @SerializedName("abbreviation")
    private String abbreviation;
    @SerializedName("agentid")
    private String agentid;
    @SerializedName("alias")
    private String alias;
    @SerializedName("alias_key")
    private String aliasKey;
    @SerializedName("appid")
    private String appid;
    @SerializedName("full_title")
    private String fullTitle;
    @SerializedName("icon")
    private String icon;
    @SerializedName("is_custom")
    private boolean isCustom;
    @SerializedName("login_url")
    private String loginUrl;
    @SerializedName("notice")
    private String notice;
    @SerializedName("schema")
    private String schema;
    @SerializedName("scope")
    private String scope;
    @SerializedName("state")
    private String state;
    @SerializedName("token")
    private String token;

    public final String getAbbreviation() {
        return this.abbreviation;
    }

    public final String getAgentid() {
        return this.agentid;
    }

    public final String getAlias() {
        return this.alias;
    }

    public final String getAliasKey() {
        return this.aliasKey;
    }

    public final String getAppid() {
        return this.appid;
    }

    /**
     * Falls back on emptiness, not blankness: a null or "" title returns the abbreviation (say
     * "WX"), but a title of a single space is returned unchanged; if both are null, null is
     * returned.
     */
    public final String getFullTitle() {
        String title = this.fullTitle;
        if (title == null || title.length() == 0) {
            return this.abbreviation;
        }
        return this.fullTitle;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final String getLoginUrl() {
        return this.loginUrl;
    }

    public final String getNotice() {
        return this.notice;
    }

    public final String getSchema() {
        return this.schema;
    }

    public final String getScope() {
        return this.scope;
    }

    public final String getState() {
        return this.state;
    }

    public final String getToken() {
        return this.token;
    }

    public final boolean isCustom() {
        return this.isCustom;
    }

    public final void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public final void setAgentid(String agentid) {
        this.agentid = agentid;
    }

    public final void setAlias(String alias) {
        this.alias = alias;
    }

    public final void setAliasKey(String aliasKey) {
        this.aliasKey = aliasKey;
    }

    public final void setAppid(String appid) {
        this.appid = appid;
    }

    public final void setCustom(boolean isCustom) {
        this.isCustom = isCustom;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

    public final void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public final void setNotice(String notice) {
        this.notice = notice;
    }

    public final void setSchema(String schema) {
        this.schema = schema;
    }

    public final void setScope(String scope) {
        this.scope = scope;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Prints the raw fullTitle field rather than getFullTitle, so an empty title shows as
        // empty here even though getFullTitle would return the abbreviation.
        StringBuilder builder = new StringBuilder("ThirdPartyLoginInfoBean(alias=");
        builder.append(this.alias);
        builder.append(", aliasKey=");
        builder.append(this.aliasKey);
        builder.append(", appid=");
        builder.append(this.appid);
        builder.append(", agentid=");
        builder.append(this.agentid);
        builder.append(", schema=");
        builder.append(this.schema);
        builder.append(", state=");
        builder.append(this.state);
        builder.append(", scope=");
        builder.append(this.scope);
        builder.append(", loginUrl=");
        builder.append(this.loginUrl);
        builder.append(", notice=");
        builder.append(this.notice);
        builder.append(", token=");
        builder.append(this.token);
        builder.append(", isCustom=");
        builder.append(this.isCustom);
        builder.append(", fullTitle=");
        builder.append(this.fullTitle);
        builder.append(", icon=");
        builder.append(this.icon);
        builder.append(", abbreviation=");
        // The abbreviation and the closing parenthesis go through
        // LayoutInflaterUtil.appendAndClose, whose result is returned.
        return LayoutInflaterUtil.appendAndClose(builder, this.abbreviation, ')');
    }
}
