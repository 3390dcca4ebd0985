/*
 * One agreement entry that Gson reads from id, copy, link and is_required, plus a local isAgreed
 * flag. AgreementBean collects the ids of entries that are agreed or required, and joins the links
 * of all entries. The getters and setters do no checks.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

/**
 *  协议条目
 */
public final class AgreementItemBean {
    @SerializedName("id")
    private int id;
    @SerializedName("copy")
    private String copy;
    @SerializedName("link")
    private String link;
    /**
     * AgreementBean.getAllAgreedProtocolKeys counts a required item as agreed even when isAgreed
     * is false.
     */
    @SerializedName("is_required")
    private boolean isRequired;
    /**
     * This is the only field without @SerializedName. It starts false and changes only through
     * setAgreed.
     */
    private boolean isAgreed;

    public AgreementItemBean() {
    }

    public final String getCopy() {
        return this.copy;
    }

    public final int getId() {
        return this.id;
    }

    public final String getLink() {
        return this.link;
    }

    public final boolean isAgreed() {
        return this.isAgreed;
    }

    public final boolean isRequired() {
        return this.isRequired;
    }

    public final void setAgreed(boolean isAgreed) {
        this.isAgreed = isAgreed;
    }

    public final void setCopy(String copy) {
        this.copy = copy;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setLink(String link) {
        this.link = link;
    }

    public final void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }
}
