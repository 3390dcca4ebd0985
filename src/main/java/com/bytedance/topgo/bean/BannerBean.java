package com.bytedance.topgo.bean;

import unnamed.ac1;

/**
 * All three fields are null until set. link and image are stored exactly as given.
 */
public final class BannerBean {

    @ac1("id")
    private String id;

    @ac1("image")
    private String image;

    @ac1("link")
    private String link;

    public final String getId() {
        return this.id;
    }

    public final String getImage() {
        return this.image;
    }

    public final String getLink() {
        return this.link;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setImage(String image) {
        this.image = image;
    }

    public final void setLink(String link) {
        this.link = link;
    }
}
