package com.bytedance.topgo.bean;

import unnamed.ac1;

/**
 * Strings stay null and version stays 0 until they are set.
 */
public final class AlarmNumberBean {

    @ac1("key")
    private String key;
    @ac1("name")
    private String name;
    @ac1("vcf_data")
    private String vcfData;
    @ac1("version")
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
