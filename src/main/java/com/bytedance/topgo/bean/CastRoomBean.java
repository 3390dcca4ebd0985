/*
 * One room entry with a room name, a full name, a separate full name for display, an id and a
 * device count, and no field carries @SerializedName. CastBuildingBean keeps these rooms in its
 * children list and prints them through this toString. deviceQuantity starts at 0 and its setter
 * accepts any int, negatives included.
 */
package com.bytedance.topgo.bean;

import kotlin.jvm.internal.Intrinsics;
import unnamed.LayoutInflaterUtil;

/**
 * Every String field starts as "" except id, which starts null. id is also the only String setter
 * without an Intrinsics.checkNotNullParameter call.
 */
public final class CastRoomBean {
    private String roomStr = "";
    private String fullNameStr = "";
    private String id;
    /**
     * Stored independently of fullNameStr; nothing here keeps the two in step.
     */
    private String fullNameStrForShow = "";
    private int deviceQuantity;

    public final int getDeviceQuantity() {
        return this.deviceQuantity;
    }

    public final String getFullNameStr() {
        return this.fullNameStr;
    }

    public final String getFullNameStrForShow() {
        return this.fullNameStrForShow;
    }

    public final String getId() {
        return this.id;
    }

    public final String getRoomStr() {
        return this.roomStr;
    }

    public final void setDeviceQuantity(int deviceQuantity) {
        this.deviceQuantity = deviceQuantity;
    }

    public final void setFullNameStr(String fullNameStr) {
        Intrinsics.checkNotNullParameter(fullNameStr, "<set-?>");
        this.fullNameStr = fullNameStr;
    }

    public final void setFullNameStrForShow(String fullNameStrForShow) {
        Intrinsics.checkNotNullParameter(fullNameStrForShow, "<set-?>");
        this.fullNameStrForShow = fullNameStrForShow;
    }

    /**
     * Because null is accepted here, code that reads getId must handle null even after a value has
     * been set.
     */
    public final void setId(String id) {
        this.id = id;
    }

    public final void setRoomStr(String roomStr) {
        Intrinsics.checkNotNullParameter(roomStr, "<set-?>");
        this.roomStr = roomStr;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("CastRoomBean(roomStr='");
        builder.append(this.roomStr);
        builder.append("', fullNameStr='");
        builder.append(this.fullNameStr);
        builder.append("', id=");
        // fullNameStrForShow and deviceQuantity are left out of toString. roomStr and fullNameStr
        // appear in single quotes, and id is passed to LayoutInflaterUtil.appendAndClose with ')'.
        return LayoutInflaterUtil.appendAndClose(builder, this.id, ')');
    }
}
