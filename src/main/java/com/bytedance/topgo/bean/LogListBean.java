package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ac1;

/**
 * Starts with count 0 and an empty, non-null list. count is not kept in step with items.size().
 */
public class LogListBean implements Serializable {
    @ac1("count")
    public int count = 0;

    @ac1("items")
    public List<LogItem> items = new ArrayList<>();

    /**
     * A single log entry. The three deprecated fields remain bound to their keys.
     */
    public static class LogItem implements Serializable {
        @ac1("created_at")
        public String created_at;
        @ac1("module")
        public String module;
        @ac1("message")
        public String messages;
        @ac1("ip")
        public String ip_address;
        @ac1("user_agent")
        public String user_agent;
        @ac1("app_version")
        @Deprecated
        public String app_version;
        @ac1("device_model")
        @Deprecated
        public String device_model;
        @ac1("os")
        @Deprecated
        public String operating_system;
    }
}
