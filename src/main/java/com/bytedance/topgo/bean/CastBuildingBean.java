/*
 * Represents a building by its name string and a list of CastRoomBean children, and no field
 * carries @SerializedName. toString prints buildingStr in single quotes, then the children list,
 * whose elements print through CastRoomBean.toString.
 */
package com.bytedance.topgo.bean;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Both fields start non-null, as "" and an empty list. Each setter passes its argument through
 * Intrinsics.checkNotNullParameter before storing it.
 */
public final class CastBuildingBean {
    private String buildingStr = "";
    private ArrayList<CastRoomBean> children = new ArrayList<>();

    public final String getBuildingStr() {
        return this.buildingStr;
    }

    public final ArrayList<CastRoomBean> getChildren() {
        // Returns the stored list itself, so adding or removing rooms through the returned list
        // changes this bean.
        return this.children;
    }

    public final void setBuildingStr(String buildingStr) {
        Intrinsics.checkNotNullParameter(buildingStr, "<set-?>");
        this.buildingStr = buildingStr;
    }

    public final void setChildren(ArrayList<CastRoomBean> children) {
        Intrinsics.checkNotNullParameter(children, "<set-?>");
        this.children = children;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("CastBuildingBean(buildingStr='");
        builder.append(this.buildingStr);
        builder.append("', children=");
        builder.append(this.children);
        builder.append(')');
        return builder.toString();
    }
}
