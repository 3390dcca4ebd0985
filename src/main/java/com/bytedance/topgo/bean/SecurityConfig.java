/*
 * A security setting made of a key, a level and an on or off flag. Gson maps it, and the
 * three-argument constructor can also build it directly; toString prints all three values.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class SecurityConfig implements Serializable {
    @SerializedName("key")
    public String key;

    @SerializedName("level")
    public int level;

    @SerializedName("enable")
    public boolean enable;

    public SecurityConfig(String key, int level, boolean enable) {
        this.key = key;
        this.level = level;
        this.enable = enable;
    }

    @Override
    public String toString() {
        return "key: " + key + " level: " + level + " enable: " + enable;
    }
}
