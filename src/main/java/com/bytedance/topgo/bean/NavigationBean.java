/*
 * A navigation entry with a title, an icon given both as a string and as an int id, and a link. It
 * has no Gson annotations and gives value equality over all four fields.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

public class NavigationBean implements Serializable {
    private String title;
    private String icon;
    private String link;
    private int    iconId;

    public NavigationBean() {};

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    @Override
    public String toString() {
        return "NavigationBean{" +
                "title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", link='" + link + '\'' +
                ", iconId=" + iconId +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Uses getClass, so a subclass instance never equals a NavigationBean; each string field
        // is compared null-safely, with two nulls counting as equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NavigationBean that = (NavigationBean) o;

        if (iconId != that.iconId) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (icon != null ? !icon.equals(that.icon) : that.icon != null) return false;
        return link != null ? link.equals(that.link) : that.link == null;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals using the 31 multiplier, so equal objects get
        // equal hashes; with all strings null and iconId 5, the result is 5. Changing a field
        // while the object is held in a HashSet changes its hash and hides it from lookup.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + iconId;
        return result;
    }
}
