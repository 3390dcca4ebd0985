/*
 * Pairs a list of third-party login entries with a current code-verifier string; unlike the
 * entries, it carries no Gson key annotations and is not Serializable.
 */
package com.bytedance.topgo.bean;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 *
 * @property authInfo      应用列表
 * @property currentCodeVerifier  当前采用的secret
 *
 */
public final class ThirdPartyLoginInfoGroupBean {
    /**
     * Null until setAuthInfo is called; the getter returns the very list that was set.
     */
    private List<ThirdPartyLoginInfoBean> authInfo;
    /**
     * Starts as an empty string rather than null, and setCurrentCodeVerifier throws on null, so
     * these methods never hand out null.
     */
    private String currentCodeVerifier = "";

    public final List<ThirdPartyLoginInfoBean> getAuthInfo() {
        return this.authInfo;
    }

    public final String getCurrentCodeVerifier() {
        return this.currentCodeVerifier;
    }

    public final void setAuthInfo(List<ThirdPartyLoginInfoBean> authInfo) {
        this.authInfo = authInfo;
    }

    public final void setCurrentCodeVerifier(String currentCodeVerifier) {
        Intrinsics.checkNotNullParameter(currentCodeVerifier, "<set-?>");
        this.currentCodeVerifier = currentCodeVerifier;
    }

}
