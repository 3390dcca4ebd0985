/*
 * Holds one entry of an about list: an action key, display text, a highlight flag and an optional
 * link, each changeable through setters. The nine action keys are private constants exposed only
 * by getters on the nested Companion class, reached through the static Companion field. The
 * two-argument constructor sets action and content. The no-argument constructor goes through the
 * mask constructor, which sets both to null. highLight starts false and link starts null.
 */
package com.bytedance.topgo.bean;

import unnamed.LayoutInflaterUtil;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 *  关于条目
 */
public final class AboutItemBean {

    /**
     * The shared instance through which callers read action keys, for example
     * AboutItemBean.Companion.getACTION_APP().
     */
    public static final Companion Companion = new Companion(null);
    /**
     * These keys are private; Companion's getters return these exact strings.
     */
    private static final String ACTION_APP = "about_app";
    private static final String ACTION_FEEDBACK = "about_feedback";
    private static final String ACTION_FILING = "about_filing";
    private static final String ACTION_LINK = "about_link";
    private static final String ACTION_OPEN_SOURCE = "about_open_source";
    private static final String ACTION_PRIVACY = "about_privacy";
    private static final String ACTION_PROTOCOL = "about_protocol";
    private static final String ACTION_SDK = "about_sdk";
    private static final String ACTION_UPDATE = "about_update";

    private String action;
    private String content;
    private boolean highLight;
    private String link;

    public AboutItemBean(String action, String content) {
        this.action = action;
        this.content = content;
    }

    public AboutItemBean() {
        // Mask 3 sets both bits, so both arguments are replaced with null.
        this(null, null, 3, null);
    }

    public AboutItemBean(String action, String content, int mask,
                         DefaultConstructorMarker marker) {
        // Bit 1 of mask sets action to null and bit 2 sets content to null, whatever was passed.
        // For example, mask 2 with ("about_sdk", "x") gives action "about_sdk" and content null.
        // The marker is ignored.
        this((mask & 1) != 0 ? null : action, (mask & 2) != 0 ? null : content);
    }

    public final String getAction() {
        return this.action;
    }

    public final String getContent() {
        return this.content;
    }

    public final boolean getHighLight() {
        return this.highLight;
    }

    public final String getLink() {
        return this.link;
    }

    public final void setAction(String action) {
        this.action = action;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setHighLight(boolean highLight) {
        this.highLight = highLight;
    }

    public final void setLink(String link) {
        this.link = link;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("AboutItemBean(action=");
        // StringBuilder.append writes a null String as the text "null", so null action or content
        // still print.
        builder.append(this.action);
        builder.append(", content=");
        builder.append(this.content);
        builder.append(", highLight=");
        builder.append(this.highLight);
        builder.append(", link=");
        return LayoutInflaterUtil.appendAndClose(builder, this.link, ')');
    }

    /**
     *  伴生类
     */
    public static final class Companion {
        /**
         * The public constructor that takes a DefaultConstructorMarker ignores the marker and
         * delegates here.
         */
        private Companion() {
        }

        public Companion(
                DefaultConstructorMarker marker) {
            this();
        }

        public final String getACTION_APP() {
            return AboutItemBean.ACTION_APP;
        }

        public final String getACTION_FEEDBACK() {
            return AboutItemBean.ACTION_FEEDBACK;
        }

        public final String getACTION_FILING() {
            return AboutItemBean.ACTION_FILING;
        }

        public final String getACTION_LINK() {
            return AboutItemBean.ACTION_LINK;
        }

        public final String getACTION_OPEN_SOURCE() {
            return AboutItemBean.ACTION_OPEN_SOURCE;
        }

        public final String getACTION_PRIVACY() {
            return AboutItemBean.ACTION_PRIVACY;
        }

        public final String getACTION_PROTOCOL() {
            return AboutItemBean.ACTION_PROTOCOL;
        }

        public final String getACTION_SDK() {
            return AboutItemBean.ACTION_SDK;
        }

        public final String getACTION_UPDATE() {
            return AboutItemBean.ACTION_UPDATE;
        }
    }
}
