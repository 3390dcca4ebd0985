/*
 * Serializable carrier for a VPN report: a report type code, server name, API host and port, an
 * IP, a public key and a mode. Here the mode is a plain String, not a VpnMode. The constructor
 * sets every field, and each has a getter and setter with no checks.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

public class VpnReportBean implements Serializable {
    private int reportType;
    private String serverName;
    private String apiIp;
    private int apiPort;
    private String ip;
    private String publicKey;
    private String mode;

    /**
     * Stores every argument as given, nulls included. Five of the seven parameters are Strings, so
     * swapping apiIp and ip, or publicKey and mode, at a call site still compiles.
     */
    public VpnReportBean(int reportType, String serverName, String apiIp, int apiPort, String ip, String publicKey, String mode) {
        this.reportType = reportType;
        this.serverName = serverName;
        this.apiIp = apiIp;
        this.apiPort = apiPort;
        this.ip = ip;
        this.publicKey = publicKey;
        this.mode = mode;
    }

    public String getApiIp() {
        return apiIp;
    }

    public int getApiPort() {
        return apiPort;
    }

    public String getIp() {
        return ip;
    }

    public String getMode() {
        return mode;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public int getReportType() {
        return reportType;
    }

    public String getServerName() {
        return serverName;
    }

    public void setApiIp(String apiIp) {
        this.apiIp = apiIp;
    }

    public void setApiPort(int apiPort) {
        this.apiPort = apiPort;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * The string includes the public key and every address field exactly as stored.
     */
    @Override
    public String toString() {
        return "VpnReportBean{" +
                "reportType=" + reportType +
                ", serverName='" + serverName + '\'' +
                ", apiIp='" + apiIp + '\'' +
                ", apiPort=" + apiPort +
                ", ip='" + ip + '\'' +
                ", publicKey='" + publicKey + '\'' +
                ", mode='" + mode + '\'' +
                '}';
    }
}
