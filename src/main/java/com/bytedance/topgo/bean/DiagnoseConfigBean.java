/*
 * Configuration for network diagnosis parsed by Gson: a private and a public list of
 * DiagnoseNetworkItem targets, two switches for the private list, and the self-check URL. On the
 * item side only name and url carry SerializedName keys, so the rest of each item comes from its
 * setters.
 */
package com.bytedance.topgo.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class DiagnoseConfigBean {

    /**
     * Null, not empty, when the key is absent, because the field has no initializer.
     */
    @SerializedName("private_network")
    private List<DiagnoseNetworkItem> privateNetworkList;

    @SerializedName("private_network_enable")
    private boolean privateNetworkEnable;

    /**
     * Separate from private_network_enable. Both are plain booleans, so missing keys read as
     * false.
     */
    @SerializedName("private_network_enable_with_vpn")
    private boolean privateNetworkEnableWithVpn;

    @SerializedName("public_network")
    private List<DiagnoseNetworkItem> publicNetworkList;

    /** The URL the self-checks resolve and fetch. */
    @SerializedName("self_check_url")
    private String selfCheckUrl;

    public final String getSelfCheckUrl() {
        return selfCheckUrl;
    }

    public final void setSelfCheckUrl(String selfCheckUrl) {
        this.selfCheckUrl = selfCheckUrl;
    }

    public final boolean getPrivateNetworkEnable() {
        return privateNetworkEnable;
    }

    public final boolean getPrivateNetworkEnableWithVpn() {
        return privateNetworkEnableWithVpn;
    }

    public final List<DiagnoseNetworkItem> getPrivateNetworkList() {
        return privateNetworkList;
    }

    public final List<DiagnoseNetworkItem> getPublicNetworkList() {
        return publicNetworkList;
    }

    public final void setPrivateNetworkEnable(boolean privateNetworkEnable) {
        this.privateNetworkEnable = privateNetworkEnable;
    }

    public final void setPrivateNetworkEnableWithVpn(boolean privateNetworkEnableWithVpn) {
        this.privateNetworkEnableWithVpn = privateNetworkEnableWithVpn;
    }

    public final void setPrivateNetworkList(List<DiagnoseNetworkItem> list) {
        privateNetworkList = list;
    }

    public final void setPublicNetworkList(List<DiagnoseNetworkItem> list) {
        publicNetworkList = list;
    }
}
