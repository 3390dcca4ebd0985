/*
 * A named group of LabInfoBean entries. Gson fills only id and name; the item list and the showAll
 * and isHeader flags are set later through setters. AppGroupListBean holds these groups in its
 * items list.
 */
package com.bytedance.topgo.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import unnamed.LayoutInflaterUtil;

/**
 *  应用组群
 */
public final class AppGroupBean {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    /**
     * items, showAll and isHeader lack @SerializedName. They start as null, false and false, and only
     * the setters change them.
     */
    private List<LabInfoBean> items;
    private boolean showAll;
    private boolean isHeader;

    public final int getId() {
        return this.id;
    }

    public final List<LabInfoBean> getItems() {
        return this.items;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean getShowAll() {
        return this.showAll;
    }

    public final boolean isHeader() {
        return this.isHeader;
    }

    public final void setHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setItems(List<LabInfoBean> items) {
        this.items = items;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    /**
     * Prints all five fields in a fixed order. The first four go through StringBuilder.append,
     * which writes null as "null" and prints the list through its own toString. isHeader is passed
     * to LayoutInflaterUtil.appendBooleanAndClose along with the closing ')'.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("AppGroupBean(id=");
        builder.append(this.id);
        builder.append(", name=");
        builder.append(this.name);
        builder.append(", items=");
        builder.append(this.items);
        builder.append(", showAll=");
        builder.append(this.showAll);
        builder.append(", isHeader=");
        return LayoutInflaterUtil.appendBooleanAndClose(builder, this.isHeader, ')');
    }
}
