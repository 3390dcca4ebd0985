/*
 * Wraps a parsed country list under the country_info key together with a region string. Each field
 * stays null when its key is missing, so callers should check both before use.
 */
package com.bytedance.topgo.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class CountryInfoListBean {

    @SerializedName("country_info")
    private List<CountryInfoItemBean> countryInfoList;

    @SerializedName("region")
    private String region;

    public final List<CountryInfoItemBean> getCountryInfoList() {
        return this.countryInfoList;
    }

    public final String getRegion() {
        return this.region;
    }

    public final void setCountryInfoList(List<CountryInfoItemBean> value) {
        this.countryInfoList = value;
    }

    public final void setRegion(String value) {
        this.region = value;
    }
}
