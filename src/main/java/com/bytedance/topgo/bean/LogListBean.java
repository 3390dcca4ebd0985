/*
 * A log listing from JSON: a count plus items. Each LogItem holds time, module, message, IP and
 * user-agent strings, and three further fields are marked deprecated. For message, ip and os the
 * Java names differ from the JSON keys.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class LogListBean implements Serializable {
    /**
     * The public fields start at 0 and an empty list, but a JSON null for items would still
     * overwrite the list with null.
     */
    @SerializedName("count")
    public int count = 0;

    @SerializedName("items")
    public List<LogItem> items = new ArrayList<>();

    public static class LogItem implements Serializable {
        @SerializedName("created_at")
        public String created_at;
        @SerializedName("module")
        public String module;
        @SerializedName("message")
        public String messages;
        @SerializedName("ip")
        public String ip_address;
        @SerializedName("user_agent")
        public String user_agent;
        @SerializedName("app_version")
        @Deprecated
        public String app_version;
        @SerializedName("device_model")
        @Deprecated
        public String device_model;
        @SerializedName("os")
        @Deprecated
        public String operating_system;
    }
}
