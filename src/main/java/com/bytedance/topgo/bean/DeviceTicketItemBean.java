package com.bytedance.topgo.bean;

import unnamed.ac1;

/**
 * The id and strategy key of one ticket. Both are nullable strings.
 */
public final class DeviceTicketItemBean {

    @ac1("id")
    private String id;

    @ac1("strategy_key")
    private String strategyKey;

    public final String getId() {
        return id;
    }

    public final String getStrategyKey() {
        return strategyKey;
    }

    public final void setId(String str) {
        id = str;
    }

    public final void setStrategyKey(String str) {
        strategyKey = str;
    }
}
