/*
 * Describes one VPN export entry that can be built from JSON through Gson or moved between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must stay in step: both
 * handle id, name, icon, the default flag, statusCode and statusMsg in that exact order. CREATOR
 * is the entry point Android uses to reach that constructor.
 */
package com.bytedance.topgo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.annotations.SerializedName;

public final class VpnExportInfoBean implements Parcelable, Serializable {

    /**
     * Android looks up this public static field by the name CREATOR when unparceling, so its name
     * and modifiers must stay as they are.
     */
    public static final CREATOR CREATOR = new CREATOR(null);

    @SerializedName("default")
    private boolean default_;
    @SerializedName("icon")
    private String icon;
    /**
     * id and statusCode are boxed, so null survives both JSON and parcel round trips.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    @SerializedName("status_code")
    private Integer statusCode;
    @SerializedName("status_msg")
    private String statusMsg;

    public static final class CREATOR implements Parcelable.Creator<VpnExportInfoBean> {
        public CREATOR(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private CREATOR() {
        }

        @Override
        public VpnExportInfoBean createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new VpnExportInfoBean(parcel);
        }

        @Override
        public VpnExportInfoBean[] newArray(int size) {
            // Returns an array of nulls of the given size, as the Parcelable.Creator contract
            // expects.
            return new VpnExportInfoBean[size];
        }
    }

    public VpnExportInfoBean() {
    }

    public final boolean getDefault() {
        return this.default_;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final Integer getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final Integer getStatusCode() {
        return this.statusCode;
    }

    public final String getStatusMsg() {
        return this.statusMsg;
    }

    public final void setDefault(boolean default_) {
        this.default_ = default_;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public final void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // writeValue writes a type tag before the value, which lets a null id or statusCode be
        // written and read back; writeString also accepts null.
        parcel.writeValue(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.icon);
        // The boolean is stored as one byte: true writes 1 and false writes 0, and the reader
        // treats any non-zero byte as true.
        parcel.writeByte(this.default_ ? (byte) 1 : (byte) 0);
        parcel.writeValue(this.statusCode);
        parcel.writeString(this.statusMsg);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them. Reordering either side shifts every
     * later read; for instance, name would receive icon's string.
     */
    public VpnExportInfoBean(Parcel parcel) {
        this();
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // readValue returns the stored Integer or null. The instanceof check turns anything else,
        // including null, into null instead of throwing a ClassCastException.
        Object rawId = parcel.readValue(Integer.TYPE.getClassLoader());
        this.id = rawId instanceof Integer ? (Integer) rawId : null;
        this.name = parcel.readString();
        this.icon = parcel.readString();
        this.default_ = parcel.readByte() != 0;
        Object rawStatusCode = parcel.readValue(Integer.TYPE.getClassLoader());
        this.statusCode = rawStatusCode instanceof Integer ? (Integer) rawStatusCode : null;
        this.statusMsg = parcel.readString();
    }
}
