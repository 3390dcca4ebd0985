/*
 * Holds privacy-agreement JSON fields. content is private behind getContent, while
 * byteplusContent, enable and version are public fields.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

/**
 *
 * @property enable             是否开启
 * @property content         用户协议文本
 * @property version          用户协议版本
 */

public class UserPrivacyBean {
    @SerializedName("content")
    private String content;
    @SerializedName("byteplus_content")
    public String byteplusContent;
    @SerializedName("enable")
    public boolean enable;
    /**
     * A missing version key yields 0.
     */
    @SerializedName("version")
    public int version;

    public String getContent() {
        return this.content;
    }
}
