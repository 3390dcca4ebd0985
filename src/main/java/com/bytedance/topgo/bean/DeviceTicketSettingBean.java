/*
 * Settings for device tickets read from JSON: an enable switch, display texts (title, description,
 * global_hint), a toast_type code, a link, and the most recent ticket nested as a
 * DeviceTicketItemBean. This bean and the nested ticket each carry their own strategy_key, so the
 * two values are held separately and can differ.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

public final class DeviceTicketSettingBean {

    /**
     * Null when the response has no last_ticket entry.
     */
    @SerializedName("last_ticket")
    private DeviceTicketItemBean lastTicket;

    /**
     * A primitive, so a missing key leaves it false rather than null.
     */
    @SerializedName("enable")
    private boolean enable;

    @SerializedName("description")
    private String description;

    @SerializedName("strategy_key")
    private String strategyKey;

    @SerializedName("title")
    private String title;

    @SerializedName("global_hint")
    private String globalHint;

    /**
     * Boxed, so it is null when the key is absent, and unboxing it without a check would throw
     * NullPointerException.
     */
    @SerializedName("toast_type")
    private Integer toastType;

    @SerializedName("h5_link")
    private String h5Link;

    public final String getDescription() {
        return description;
    }

    public final boolean getEnable() {
        return enable;
    }

    public final String getGlobalHint() {
        return globalHint;
    }

    public final String getH5Link() {
        return h5Link;
    }

    public final DeviceTicketItemBean getLastTicket() {
        return lastTicket;
    }

    public final String getStrategyKey() {
        return strategyKey;
    }

    public final String getTitle() {
        return title;
    }

    public final Integer getToastType() {
        return toastType;
    }

    public final void setDescription(String value) {
        description = value;
    }

    public final void setEnable(boolean enable) {
        this.enable = enable;
    }

    public final void setGlobalHint(String value) {
        globalHint = value;
    }

    public final void setH5Link(String value) {
        h5Link = value;
    }

    public final void setLastTicket(DeviceTicketItemBean deviceTicketItemBean) {
        lastTicket = deviceTicketItemBean;
    }

    public final void setStrategyKey(String value) {
        strategyKey = value;
    }

    public final void setTitle(String value) {
        title = value;
    }

    public final void setToastType(Integer value) {
        toastType = value;
    }
}
