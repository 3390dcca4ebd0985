/*
 * Wraps a message as an id, an action string and a data string, mapped from JSON by Gson. The
 * constants give the action values this code names. Because data is typed as String, the JSON
 * value under data must itself be a string, and any structure inside it needs a separate parse.
 * Equality here is the default identity check.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

public final class WsMsgBean {
    /**
     * The constant's name and value differ: ACTION_PUSH_MESSAGE stands for the action "push_mfa".
     */
    public static final String ACTION_PUSH_MESSAGE = "push_mfa";
    public static final String ACTION_PUSH_XIAOMI_LOGIN = "push_xiaomi_login";
    public static final String ACTION_REVOKE_PUSH_MFA = "revoke_push_mfa";
    public static final String ACTION_NOTIFY = "notify_info";
    public static final String ACTION_CLIENT_LOG_COLLECT = "client_log_collect";

    public static final Companion Companion = new Companion();

    @SerializedName("id")
    private String id;

    @SerializedName("action")
    private String action;

    @SerializedName("data")
    private String data;


    public final String getData() {
        return this.data;
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setData(String data) {
        this.data = data;
    }

    public final String getAction() {
        return this.action;
    }

    public final void setAction(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The whole data string is printed, however long it is.
        builder.append("WsMsgBean(id=").append(this.id).append(", action=").append(this.action).append(", data=").append(this.data);
        builder.append(')');
        return builder.toString();
    }

    public static final class Companion {

        private Companion() {
        }


    }
}
