package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/** The outcome of the device security checks the tenant asks for, one item a check. */
public class SecurityCheckResultBean implements Serializable {
    @SerializedName("items")
    public List<Item> items = new ArrayList<>();

    /** Whether any check failed. */
    public boolean hasFailed() {
        for (Item item : items) {
            if (!item.passed) {
                return true;
            }
        }
        return false;
    }

    public static class Item implements Serializable {
        @SerializedName("key")
        public String key;

        @SerializedName("level")
        public int level;

        @SerializedName("passed")
        public boolean passed;

        public Item(String key, int level, boolean passed) {
            this.key = key;
            this.level = level;
            this.passed = passed;
        }
    }
}
