/*
 * Lists the connection outcomes, each with a fixed numeric code and an English description, which
 * getCode and getMsg return.
 */
package com.bytedance.topgo.base.vpn;

/** State of a VPN connection attempt: a code shown in error messages, and what it means. */
public enum ConnStatus {
    ConnStatusInit(21021000, "not connected"),
    /**
     * Only success has code 0; every other code is in the 21021xxx range.
     */
    ConnStatusSuccess(0, "connected"),
    ConnStatusUserBreak(21021001, "disconnected by the user"),
    ConnStatusOther(21021002, "other error"),
    ConnBreakTryAllLocation(21021003, "no node completed the handshake"),
    ConnBreakSystemController(21021004, "disconnected by the system"),
    ConnStatusCurrentNodePingFailed(21021005, "the current node does not answer"),
    ConnStatusStartupExceptionFailed(21021006, "the VPN failed to start"),
    ConnStatusStartupButNoTraffics(21021007, "the VPN started but carries no traffic"),
    VpnUnderService(21021008, "the VPN service is not available"),
    NetworkNotAvailable(21021009, "no network"),
    /**
     * Codes are grouped by their hundreds digit: 0xx for the connection, 1xx for configuration,
     * 2xx for the certificate, 3xx for the tunnel and 4xx for the tun interface.
     */
    ConfigStatusFail(21021101, "failed to get the VPN configuration"),
    ConfigNoDotSupport(21021102, "no node supports this mode"),
    ConfigCertError(21021202, "the server certificate is not trusted"),
    /**
     * This is a ready state, yet its code is not 0, so a test for code 0 treats it as
     * unsuccessful.
     */
    WgConnStatusOk(21021300, "tunnel ready"),
    WgConnStatusStartFailed(21021301, "the tunnel failed to start"),
    WgConnStatusConfigFailed(21021302, "the tunnel configuration failed"),
    WgConnStatusInitFailed(21021303, "the tunnel failed to initialise"),
    WgConnStatusFileFailed(21021304, "the tunnel file failed"),
    WgConnStatusChangeDnsModeFail(21021305, "the DNS mode could not be changed"),
    TunConnStatusFailed(21021401, "the tun interface failed"),
    TunConnStatusProtectFdFailed(21021402, "the tunnel socket could not be protected");

    /**
     * Each code appears once in the list, so a code can identify its constant.
     */
    private final int code;
    private final String msg;

    ConnStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }
}
