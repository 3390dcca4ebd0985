/*
 * One contact entry that Gson reads from key, name, vcf_data and version, with plain getters and
 * setters and no checks. AlarmNumberListBean holds a list of these under contacts. version stays 0
 * when its key is absent.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

public final class AlarmNumberBean {

    @SerializedName("key")
    private String key;
    @SerializedName("name")
    private String name;
    @SerializedName("vcf_data")
    private String vcfData;
    @SerializedName("version")
    private int version;

    public final String getKey() {
        return this.key;
    }

    public final String getName() {
        return this.name;
    }

    public final String getVcfData() {
        return this.vcfData;
    }

    public final int getVersion() {
        return this.version;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setVcfData(String vcfData) {
        this.vcfData = vcfData;
    }

    public final void setVersion(int version) {
        this.version = version;
    }
}
