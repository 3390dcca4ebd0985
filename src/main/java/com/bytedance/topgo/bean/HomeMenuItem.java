/*
 * An immutable drawer entry. equals and hashCode both use all four fields, so items built from the
 * same values are equal and hash alike.
 */
package com.bytedance.topgo.bean;

/**
 * One entry of the side drawer: its title, icon, id (the page navigateToPage opens) and whether it
 * carries the highlight dot.
 */
public final class HomeMenuItem {
    private final String title;
    private final int iconRes;
    private final int id;
    private final boolean highlight;

    public HomeMenuItem(String title, int iconRes, int id) {
        // The three-argument form leaves the highlight off.
        this(title, iconRes, id, false);
    }

    public HomeMenuItem(String title, int iconRes, int id, boolean highlight) {
        this.title = title;
        this.iconRes = iconRes;
        this.id = id;
        this.highlight = highlight;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getId() {
        return id;
    }

    public boolean getHighlight() {
        return highlight;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null. The title is compared null-safely below.
        if (!(obj instanceof HomeMenuItem)) {
            return false;
        }
        HomeMenuItem other = (HomeMenuItem) obj;
        return id == other.id && iconRes == other.iconRes && highlight == other.highlight
                && java.util.Objects.equals(title, other.title);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(title, iconRes, id, highlight);
    }
}
