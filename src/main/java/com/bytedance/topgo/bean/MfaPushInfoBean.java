/*
 * Carries an MFA push prompt: its scene, title and content, where the request came from, the
 * labels and actions for the confirm and cancel choices, and an expiry time. Gson fills it from
 * JSON through the SerializedName keys and the public no-arg constructor. Android Parcel carries
 * it between components through writeToParcel and the Parcel constructor, which CREATOR calls.
 * These two methods must handle the fields in the same order and with the same types, because a
 * Parcel stores no field names and one mismatch shifts every later value.
 */
package com.bytedance.topgo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;
import com.google.gson.annotations.SerializedName;

public final class MfaPushInfoBean implements Parcelable {
    /**
     * Android looks up a static field named CREATOR to rebuild Parcelable objects, so the field's
     * name must stay exactly as it is.
     */
    public static final CREATOR CREATOR = new CREATOR();

    @SerializedName("type")
    private String type;

    @SerializedName("scene")
    private String scene;

    @SerializedName("title")
    private String title;

    @SerializedName("message_id")
    private String messageId;

    @SerializedName("content")
    private String content;

    @SerializedName("source_ip")
    private String sourceIp;

    @SerializedName("source_device_name")
    private String sourceDeviceName;

    @SerializedName("confirm_name")
    private String confirmBtnText;

    @SerializedName("cancel_name")
    private String cancelName;

    /**
     * Primitive long, so a missing expired_at gives 0; it is written with writeLong and read with
     * readLong in the tenth slot, between cancelName and action.
     */
    @SerializedName("expired_at")
    private long expiredAt;

    @SerializedName("action")
    private String action;

    @SerializedName("confirm_action")
    private String confirmAction;

    @SerializedName("confirm_action_content")
    private String confirmActionContent;

    @SerializedName("cancel_action")
    private String cancelAction;

    @SerializedName("cancel_action_content")
    private String cancelActionContent;

    public final static class CREATOR implements Parcelable.Creator<MfaPushInfoBean> {

        private CREATOR() {
        }

        @Override
        public MfaPushInfoBean createFromParcel(Parcel parcel) {
            return new MfaPushInfoBean(parcel);
        }

        @Override
        public MfaPushInfoBean[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable.Creator expects for
            // typed array reads.
            return new MfaPushInfoBean[size];
        }
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors; every field here is a string,
        // except for one long.
        return 0;
    }

    public final String getAction() {
        return this.action;
    }

    public final String getCancelAction() {
        return this.cancelAction;
    }

    public final String getCancelActionContent() {
        return this.cancelActionContent;
    }

    public final String getCancelName() {
        return this.cancelName;
    }

    public final String getConfirmAction() {
        return this.confirmAction;
    }

    public final String getConfirmActionContent() {
        return this.confirmActionContent;
    }

    public final String getConfirmBtnText() {
        return this.confirmBtnText;
    }

    public final String getContent() {
        return this.content;
    }

    public final long getExpiredAt() {
        return this.expiredAt;
    }

    public final String getMessageId() {
        return this.messageId;
    }

    public final String getScene() {
        return this.scene;
    }

    public final String getSourceDeviceName() {
        return this.sourceDeviceName;
    }

    public final String getSourceIp() {
        return this.sourceIp;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getType() {
        return this.type;
    }

    /**
     * areEqual is null-safe, so a null scene returns false instead of throwing; only the exact
     * value "vpn" returns true.
     */
    public final boolean isSceneVpn() {
        return Intrinsics.areEqual(this.scene, "vpn");
    }

    public final void setAction(String action) {
        this.action = action;
    }

    public final void setCancelAction(String cancelAction) {
        this.cancelAction = cancelAction;
    }

    public final void setCancelActionContent(String cancelActionContent) {
        this.cancelActionContent = cancelActionContent;
    }

    public final void setCancelName(String cancelName) {
        this.cancelName = cancelName;
    }

    public final void setConfirmAction(String confirmAction) {
        this.confirmAction = confirmAction;
    }

    public final void setConfirmActionContent(String confirmActionContent) {
        this.confirmActionContent = confirmActionContent;
    }

    public final void setConfirmBtnText(String confirmBtnText) {
        this.confirmBtnText = confirmBtnText;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setExpiredAt(long expiredAt) {
        this.expiredAt = expiredAt;
    }

    public final void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public final void setScene(String scene) {
        this.scene = scene;
    }

    public final void setSourceDeviceName(String sourceDeviceName) {
        this.sourceDeviceName = sourceDeviceName;
    }

    public final void setSourceIp(String sourceIp) {
        this.sourceIp = sourceIp;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "MfaPushInfoBean(type=" + this.type + ", scene=" + this.scene + ", title=" + this.title + ", messageId=" + this.messageId + ", content=" + this.content + ", sourceIp=" + this.sourceIp + ", sourceDeviceName=" + this.sourceDeviceName + ", confirmBtnText=" + this.confirmBtnText + ", cancelName=" + this.cancelName + ", expiredAt=" + this.expiredAt + ", action=" + this.action + ", confirmAction=" + this.confirmAction + ", confirmActionContent=" + this.confirmActionContent + ", cancelAction=" + this.cancelAction + ", cancelActionContent=" + this.cancelActionContent + ')';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.type);
        parcel.writeString(this.scene);
        parcel.writeString(this.title);
        parcel.writeString(this.messageId);
        parcel.writeString(this.content);
        parcel.writeString(this.sourceIp);
        parcel.writeString(this.sourceDeviceName);
        parcel.writeString(this.confirmBtnText);
        parcel.writeString(this.cancelName);
        parcel.writeLong(this.expiredAt);
        parcel.writeString(this.action);
        parcel.writeString(this.confirmAction);
        parcel.writeString(this.confirmActionContent);
        parcel.writeString(this.cancelAction);
        parcel.writeString(this.cancelActionContent);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote. Reading the long before cancelName, for
     * example, would take string bytes as the expiry and misalign every later field.
     */
    public MfaPushInfoBean(Parcel parcel) {
        this.type = parcel.readString();
        this.scene = parcel.readString();
        this.title = parcel.readString();
        this.messageId = parcel.readString();
        this.content = parcel.readString();
        this.sourceIp = parcel.readString();
        this.sourceDeviceName = parcel.readString();
        this.confirmBtnText = parcel.readString();
        this.cancelName = parcel.readString();
        this.expiredAt = parcel.readLong();
        this.action = parcel.readString();
        this.confirmAction = parcel.readString();
        this.confirmActionContent = parcel.readString();
        this.cancelAction = parcel.readString();
        this.cancelActionContent = parcel.readString();
    }

    /**
     * Used when Gson builds the object from JSON; all strings start null and expiredAt starts at
     * 0.
     */
    public MfaPushInfoBean() {
    }
}
