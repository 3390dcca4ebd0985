/*
 * Describes one node of a room tree parsed by Gson. Each bean carries its own id, name, type and
 * device count, and next holds child beans of the same type, so a whole hierarchy nests inside one
 * object. buildingStr and roomStr have no SerializedName, so Gson matches them by field name, and
 * both default to empty strings.
 */
package com.bytedance.topgo.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class ConferenceRoomBean {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("pid")
    private String pid;

    @SerializedName("type")
    private String type;

    @SerializedName("deviceQuantity")
    private Integer deviceQuantity;

    /**
     * Starts empty rather than null. The setter rejects null, but Gson assigns fields directly, so
     * parsed input never passes through that check.
     */
    private String buildingStr = "";

    private String roomStr = "";

    /**
     * Children of this node. It stays null when the JSON has no next key, so code walking the tree
     * must check it before iterating.
     */
    @SerializedName("next")
    private List<ConferenceRoomBean> next;

    public final String getBuildingStr() {
        return buildingStr;
    }

    public final String getDescription() {
        return description;
    }

    public final Integer getDeviceQuantity() {
        return deviceQuantity;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final List<ConferenceRoomBean> getNext() {
        return next;
    }

    public final String getPid() {
        return pid;
    }

    public final String getRoomStr() {
        return roomStr;
    }

    public final String getType() {
        return type;
    }

    public final void setBuildingStr(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        buildingStr = value;
    }

    public final void setDescription(String value) {
        description = value;
    }

    public final void setDeviceQuantity(Integer value) {
        deviceQuantity = value;
    }

    public final void setId(String value) {
        id = value;
    }

    public final void setName(String value) {
        name = value;
    }

    public final void setNext(List<ConferenceRoomBean> value) {
        next = value;
    }

    public final void setPid(String value) {
        pid = value;
    }

    public final void setRoomStr(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        roomStr = value;
    }

    public final void setType(String value) {
        type = value;
    }

    /**
     * Leaves out next, buildingStr and roomStr, so printing a node never recurses into its
     * children.
     */
    @Override
    public String toString() {
        return "ConferenceRoomBean(id=" + id + ", name=" + name + ", description=" + description + ", pid=" + pid + ", type=" + type + ", deviceQuantity=" + deviceQuantity + ')';
    }
}
