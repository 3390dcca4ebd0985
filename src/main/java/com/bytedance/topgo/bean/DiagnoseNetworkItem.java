/*
 * One diagnosis target together with its results. Its name and url come from JSON through
 * SerializedName, while the remaining fields hold the outcomes of DNS, connection, route and HTTP
 * checks, written through setters. Results are kept either as text (dnsIps, dnsDelay, telnet,
 * traceroute) or as boxed numbers that stay null until they are set.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class DiagnoseNetworkItem implements Serializable {

    /**
     * False until it is set, unlike the two DiagnoseOk flags below, which start true.
     */
    private boolean success;

    @SerializedName("name")
    private String name;

    @SerializedName("url")
    private String url;

    /**
     * Two separate texts: error and failReason are set independently, and neither is derived from
     * the other.
     */
    private String error;
    private String failReason;
    private String host;
    /**
     * Kept as strings, so this class does no arithmetic or unit handling on them.
     */
    private String dnsIps;
    private String dnsDelay;
    /**
     * Starts true, so a DNS step that never runs leaves the item reading as OK. Only an explicit
     * setDnsDiagnoseOk(false) marks a failure.
     */
    private boolean dnsDiagnoseOk = true;
    private String telnet;
    private String traceroute;
    /**
     * Same default as dnsDiagnoseOk: it reads true until setApiDiagnoseOk(false) is called.
     */
    private boolean apiDiagnoseOk = true;
    /**
     * Boxed Long values that stay null until set, so readers can tell a missing value apart from
     * zero.
     */
    private Long delay;
    private Long jitter;
    /** The HTTP status of the last probe, and the speed it measured (bytes per second). */
    private Integer httpCode;
    private Long downloadSpeed;

    public final Integer getHttpCode() {
        return httpCode;
    }

    public final void setHttpCode(Integer httpCode) {
        this.httpCode = httpCode;
    }

    public final Long getDownloadSpeed() {
        return downloadSpeed;
    }

    public final void setDownloadSpeed(Long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public final boolean getApiDiagnoseOk() {
        return apiDiagnoseOk;
    }

    public final Long getDelay() {
        return delay;
    }

    public final String getDnsDelay() {
        return dnsDelay;
    }

    public final boolean getDnsDiagnoseOk() {
        return dnsDiagnoseOk;
    }

    public final String getDnsIps() {
        return dnsIps;
    }

    public final String getError() {
        return error;
    }

    public final String getFailReason() {
        return failReason;
    }

    public final String getHost() {
        return host;
    }

    public final Long getJitter() {
        return jitter;
    }

    public final String getName() {
        return name;
    }

    public final boolean getSuccess() {
        return success;
    }

    public final String getTelnet() {
        return telnet;
    }

    public final String getTraceroute() {
        return traceroute;
    }

    public final String getUrl() {
        return url;
    }

    public final void setApiDiagnoseOk(boolean apiDiagnoseOk) {
        this.apiDiagnoseOk = apiDiagnoseOk;
    }

    public final void setDelay(Long delay) {
        this.delay = delay;
    }

    public final void setDnsDelay(String value) {
        dnsDelay = value;
    }

    public final void setDnsDiagnoseOk(boolean dnsDiagnoseOk) {
        this.dnsDiagnoseOk = dnsDiagnoseOk;
    }

    public final void setDnsIps(String value) {
        dnsIps = value;
    }

    public final void setError(String value) {
        error = value;
    }

    public final void setFailReason(String value) {
        failReason = value;
    }

    public final void setHost(String value) {
        host = value;
    }

    public final void setJitter(Long jitter) {
        this.jitter = jitter;
    }

    public final void setName(String value) {
        name = value;
    }

    public final void setSuccess(boolean success) {
        this.success = success;
    }

    public final void setTelnet(String value) {
        telnet = value;
    }

    public final void setTraceroute(String value) {
        traceroute = value;
    }

    public final void setUrl(String value) {
        url = value;
    }
}
