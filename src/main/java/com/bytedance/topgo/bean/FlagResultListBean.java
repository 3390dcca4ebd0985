/*
 * Wraps the results array of a flag query as FlagResultBean items. The list stays null if the JSON
 * has no results key.
 */
package com.bytedance.topgo.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class FlagResultListBean {

    @SerializedName("results")
    private List<FlagResultBean> results;

    public final List<FlagResultBean> getResults() {
        return results;
    }

    public final void setResults(List<FlagResultBean> list) {
        results = list;
    }
}
