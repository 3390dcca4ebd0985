/*
 * Wraps the contacts JSON array as a list of AlarmNumberBean. The list is null until Gson or
 * setContacts fills it.
 */
package com.bytedance.topgo.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class AlarmNumberListBean {

    @SerializedName("contacts")
    private List<AlarmNumberBean> contacts;

    public final List<AlarmNumberBean> getContacts() {
        return this.contacts;
    }

    public final void setContacts(List<AlarmNumberBean> contacts) {
        this.contacts = contacts;
    }
}
