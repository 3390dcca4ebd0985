package com.bytedance.topgo.utils.wifi;

/** Why an enterprise (PEAP/TLS) Wi-Fi connect attempt failed: a numeric code and a short text. */
public enum WifiPeapConnErr {
    ERR_NO_PERMISSION(1, "location permission not granted"),
    ERR_ENABLE_WIFI(2, "wifi could not be switched over"),
    ERR_OLD_CONFIG_EXIST(3, "an old configuration of the network exists"),
    ERR_CONNECT_FAILED(4, "connect failed");

    private final int code;
    private final String msg;

    WifiPeapConnErr(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
