/*
 * Describes one entry parsed from JSON. It holds display fields (title, icon, description, link,
 * landing and reset URLs), ordering hints (priority, pin, group_id), and type and kind codes.
 * Identity is narrowed to id and name: equals and hashCode both use only those two, so in
 * hash-based collections the bean acts as a key regardless of its other fields. It is
 * Serializable, so an instance can be passed on whole.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.Objects;

import unnamed.LayoutInflaterUtil;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class LabInfoBean implements Serializable {

    @SerializedName("description")
    private String description;

    @SerializedName("group_id")
    private int groupId;

    @SerializedName("icon")
    private String icon;

    @SerializedName("id")
    private String id;

    @SerializedName("kind")
    private String kind;

    @SerializedName("landing_url")
    private String landingUrl;

    @SerializedName("link")
    private String link;

    @SerializedName("name")
    private String name;

    @SerializedName("pin")
    private boolean pin;

    /**
     * A plain int, so a missing key reads as 0 and cannot be told apart from an explicit 0.
     */
    @SerializedName("priority")
    private int priority;

    @SerializedName("reset_password_url")
    private String resetPwdUrl;

    @SerializedName("title")
    private String title;

    @SerializedName("type")
    private int type;

    /**
     * Two beans match when both their ids and their names are equal, with null counting as equal
     * to null through Intrinsics.areEqual; title, link and every other field are ignored. For any
     * other type it falls back to Object.equals, which is identity and so returns false here. For
     * example, two beans with id "a" and name "b" but different titles are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LabInfoBean) {
            return Intrinsics.areEqual(this.id, ((LabInfoBean) obj).id) && Intrinsics.areEqual(this.name, ((LabInfoBean) obj).name);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal beans always share a hash.
        // Changing id or name while a bean is stored in a HashSet or as a HashMap key loses it
        // there.
        return Objects.hash(this.id, this.name);
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getGroupId() {
        return this.groupId;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final String getId() {
        return this.id;
    }

    public final String getKind() {
        return this.kind;
    }

    public final String getLandingUrl() {
        return this.landingUrl;
    }

    public final String getLink() {
        return this.link;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean getPin() {
        return this.pin;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final String getResetPwdUrl() {
        return this.resetPwdUrl;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getType() {
        return this.type;
    }

    public final void setDescription(String value) {
        this.description = value;
    }

    public final void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public final void setIcon(String value) {
        this.icon = value;
    }

    public final void setId(String value) {
        this.id = value;
    }

    public final void setKind(String value) {
        this.kind = value;
    }

    public final void setLandingUrl(String value) {
        this.landingUrl = value;
    }

    public final void setLink(String value) {
        this.link = value;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final void setPin(boolean pin) {
        this.pin = pin;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final void setResetPwdUrl(String value) {
        this.resetPwdUrl = value;
    }

    public final void setTitle(String value) {
        this.title = value;
    }

    public final void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Lists every field except pin, and the text ends with landingUrl and a closing
        // parenthesis.
        return LayoutInflaterUtil.appendAndClose(new StringBuilder("LabInfoBean(id=").append(this.id).append(", title=").append(this.title).append(", link=")
                .append(this.link).append(", icon=").append(this.icon).append(", priority=").append(this.priority).append(", type=")
                .append(this.type).append(", name=").append(this.name).append(", description=").append(this.description)
                .append(", groupId=").append(this.groupId).append(", kind=").append(this.kind).append(", resetPwdUrl=")
                .append(this.resetPwdUrl).append(", landingUrl="), this.landingUrl, ')');
    }
}
