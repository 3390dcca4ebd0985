/*
 * Holds two LabInfoBean lists read by Gson from navigations and applications, and each stays null
 * if its key is missing. The class is Serializable, so Java serialization of a filled instance
 * also needs the list and its elements to be serializable.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class ApplicationListBean implements Serializable {

    @SerializedName("navigations")
    private List<LabInfoBean> navigations;

    @SerializedName("applications")
    private List<LabInfoBean> applications;

    public final List<LabInfoBean> getApplications() {
        return this.applications;
    }

    public final List<LabInfoBean> getNavigations() {
        return this.navigations;
    }

    public final void setApplications(List<LabInfoBean> applications) {
        this.applications = applications;
    }

    public final void setNavigations(List<LabInfoBean> navigations) {
        this.navigations = navigations;
    }
}
