/*
 * A banner set read by Gson: two identifiers, a boxed count, a client image, a link, a rotation
 * interval and the list of BannerBean items. Only interval has an initializer.
 */
package com.bytedance.topgo.bean;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class BannerListBean {

    @SerializedName("id")
    private String id;

    @SerializedName("banner_id")
    private String bannerId;

    /**
     * Boxed, so an absent count stays null rather than 0, and unboxing it without a check throws
     * NullPointerException.
     */
    @SerializedName("count")
    private Integer count;

    @SerializedName("client_image")
    private String clientImage;

    /**
     * The value 5 is set by the no-argument constructor, so JSON without interval keeps 5. A
     * present key overwrites it, even with 0.
     */
    @SerializedName("interval")
    private int interval = 5;

    @SerializedName("link")
    private String link;

    @SerializedName("items")
    private ArrayList<BannerBean> items;

    public final String getBannerId() {
        return this.bannerId;
    }

    public final String getClientImage() {
        return this.clientImage;
    }

    public final Integer getCount() {
        return this.count;
    }

    public final String getId() {
        return this.id;
    }

    public final int getInterval() {
        return this.interval;
    }

    public final ArrayList<BannerBean> getItems() {
        return this.items;
    }

    public final String getLink() {
        return this.link;
    }

    public final void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public final void setClientImage(String clientImage) {
        this.clientImage = clientImage;
    }

    public final void setCount(Integer count) {
        this.count = count;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setInterval(int interval) {
        this.interval = interval;
    }

    public final void setItems(ArrayList<BannerBean> items) {
        this.items = items;
    }

    public final void setLink(String link) {
        this.link = link;
    }
}
