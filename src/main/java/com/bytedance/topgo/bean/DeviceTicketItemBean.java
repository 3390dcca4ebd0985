/*
 * A ticket record with an id and a strategy_key, both plain strings from JSON. It appears as the
 * last_ticket entry of DeviceTicketSettingBean.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

public final class DeviceTicketItemBean {

    @SerializedName("id")
    private String id;

    @SerializedName("strategy_key")
    private String strategyKey;

    public final String getId() {
        return id;
    }

    public final String getStrategyKey() {
        return strategyKey;
    }

    public final void setId(String value) {
        id = value;
    }

    public final void setStrategyKey(String value) {
        strategyKey = value;
    }
}
