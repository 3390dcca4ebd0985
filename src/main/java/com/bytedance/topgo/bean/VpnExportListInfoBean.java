/*
 * Wraps the exports JSON array as a list of VpnExportInfoBean; the list is null when the key is
 * absent, and the getter returns it directly.
 */
package com.bytedance.topgo.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class VpnExportListInfoBean {

    @SerializedName("exports")
    private List<VpnExportInfoBean> exports;

    public final List<VpnExportInfoBean> getExports() {
        return this.exports;
    }

    public final void setExports(List<VpnExportInfoBean> exports) {
        this.exports = exports;
    }

}
