/*
 * A page of app groups read by Gson: an ArrayList of AppGroupBean under items, plus a count read
 * as its own field. Nothing here derives count from the list size, so the two are not kept equal.
 */
package com.bytedance.topgo.bean;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

/**
 *  应用组群列表
 */
public final class AppGroupListBean {
    @SerializedName("items")
    private ArrayList<AppGroupBean> items;
    @SerializedName("count")
    private int count;

    public AppGroupListBean() {
    }

    public final int getCount() {
        return this.count;
    }

    public final ArrayList<AppGroupBean> getItems() {
        return this.items;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setItems(ArrayList<AppGroupBean> items) {
        this.items = items;
    }
}
