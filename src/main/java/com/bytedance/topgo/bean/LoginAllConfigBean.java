package com.bytedance.topgo.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * The sign-in screen's settings from the server: the login setting (methods offered, their order,
 * the login version) and the outside sign-in services.
 */
public final class LoginAllConfigBean {
    @SerializedName("login_setting")
    private LoginSettingBean loginSetting;
    @SerializedName("third_party_login_info")
    private List<ThirdPartyLoginInfoBean> thirdPartyLoginInfo;

    public final LoginSettingBean getLoginSetting() {
        return this.loginSetting;
    }

    public final List<ThirdPartyLoginInfoBean> getThirdPartyLoginInfo() {
        return this.thirdPartyLoginInfo;
    }
}
