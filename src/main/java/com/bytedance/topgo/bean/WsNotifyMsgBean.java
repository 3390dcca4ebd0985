/*
 * Holds a notification message: a type, an id, a title, content, a status, a link and a link
 * title, all read as strings from JSON by Gson. The type constants name three values: pull, push
 * and device_apply. equals and hashCode both use only the id, so in hash-based collections two
 * messages with the same id count as one, even if their other fields differ.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class WsNotifyMsgBean {
    /**
     * TYPE_PULL, TYPE_PUSH and TYPE_DEVICE_APPLY are the values compared against the type field;
     * type itself is a free string and is not checked against them.
     */
    public static final String TYPE_PULL = "pull";

    public static final String TYPE_PUSH = "push";

    public static final String TYPE_DEVICE_APPLY = "device_apply";

    public static final Companion Companion = new Companion();

    @SerializedName("type")
    private String type;

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("content")
    private String content;

    @SerializedName("status")
    private String status;

    @SerializedName("link")
    private String link;

    @SerializedName("link_title")
    private String linkTitle;

    /**
     * An explicit no-arg constructor, which Gson can use to create instances before filling the
     * fields.
     */
    public WsNotifyMsgBean() {
    }

    // Two notify messages are equal when their ids match.
    @Override
    public boolean equals(Object other) {
        boolean result;
        if (other instanceof WsNotifyMsgBean) {
            WsNotifyMsgBean otherBean = (WsNotifyMsgBean)other;
            // Compares only the ids, and two null ids count as equal. For example, two beans with
            // id "a" but different titles are equal.
            result = this.id == null ? otherBean.id == null : this.id.equals(otherBean.id);
        } else {
            // For any other type, including null, this falls to Object.equals, an identity check
            // that is false because other cannot be this object.
            result = super.equals(other);
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode returns 0 for a null id, so beans that equals treats as equal (both ids
        // null) get the same hash, as the equals/hashCode contract requires.
        return Objects.hashCode(this.id);
    }

    public final String getContent() {
        return this.content;
    }

    public final String getId() {
        return this.id;
    }

    public final String getLink() {
        return this.link;
    }

    public final String getLinkTitle() {
        return this.linkTitle;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getType() {
        return this.type;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    /**
     * Changing the id of a bean that is already in a hash set or map changes its hash, so the
     * collection can no longer find it; set the id before inserting.
     */
    public final void setId(String id) {
        this.id = id;
    }

    public final void setLink(String link) {
        this.link = link;
    }

    public final void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The output prints all seven fields in declaration order, including the link.
        builder.append("WsNotifyMsgBean(type=").append(this.type).append(", id=").append(this.id).append(", title=");
        builder.append(this.title).append(", content=").append(this.content).append(", status=");
        builder.append(this.status).append(", link=").append(this.link).append(", linkTitle=").append(this.linkTitle);
        builder.append(')');
        return builder.toString();
    }

    public static final class Companion {

        private Companion() {
        }

    }
}
