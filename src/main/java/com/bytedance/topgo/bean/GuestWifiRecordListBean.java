/*
 * A count plus a list of GuestWifiRecordBean items. count is a separate number read from JSON and
 * is not computed from items, so the two can differ, and items stays null when its key is missing.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class GuestWifiRecordListBean implements Serializable {

    @SerializedName("count")
    private int count;

    @SerializedName("items")
    private List<GuestWifiRecordBean> items;

    public final int getCount() {
        return count;
    }

    public final List<GuestWifiRecordBean> getItems() {
        return items;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setItems(List<GuestWifiRecordBean> list) {
        items = list;
    }
}
