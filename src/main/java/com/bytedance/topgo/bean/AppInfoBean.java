/*
 * Holds an app's display name and package name. Gson fills them from app_name and package_name,
 * and the object is passed between components as a Parcelable; it is also Serializable.
 */
package com.bytedance.topgo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** An app whose traffic the VPN routes (the `apps` list of a VPN connection). */
public final class AppInfoBean implements Parcelable, Serializable {

    public static final Creator<AppInfoBean> CREATOR = new Creator<AppInfoBean>() {
        @Override
        public AppInfoBean createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes: appName, then packageName. Changing only
            // one side would swap or corrupt the values.
            AppInfoBean bean = new AppInfoBean();
            bean.appName = in.readString();
            bean.packageName = in.readString();
            return bean;
        }

        @Override
        public AppInfoBean[] newArray(int size) {
            return new AppInfoBean[size];
        }
    };

    @SerializedName("app_name")
    private String appName;
    @SerializedName("package_name")
    private String packageName;

    public String getAppName() {
        return this.appName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appName);
        dest.writeString(this.packageName);
    }
}
