/*
 * One feature-flag result from JSON: whether the flag exists, whether it is enabled or is the
 * default, its flag_key, and an optional OptionBean holding a key and a name.
 * isFeedbackFlagAndHidden reads this state to answer two questions at once for one specific flag
 * key.
 */
package com.bytedance.topgo.bean;

import kotlin.Pair;

import com.google.gson.annotations.SerializedName;

public final class FlagResultBean {

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("exist")
    private boolean exist;

    @SerializedName("is_default")
    private boolean isDefault;

    @SerializedName("flag_key")
    private String key;

    @SerializedName("option")
    private OptionBean option;

    public final boolean getEnabled() {
        return enabled;
    }

    public final boolean getExist() {
        return exist;
    }

    public final String getKey() {
        return key;
    }

    public final OptionBean getOption() {
        return option;
    }

    public final boolean isDefault() {
        return isDefault;
    }

    /**
     * The first value is true when key equals common.config.client_feedback_hidden. The second is
     * true only if the first holds, enabled is true, and the option's key equals
     * hidden_feedback_entry. A null key or null option gives false, since calling equals on a
     * literal is null-safe. For example, a matching key with enabled false returns (true, false).
     */
    public final Pair<Boolean, Boolean> isFeedbackFlagAndHidden() {
        Boolean bool = Boolean.FALSE;
        boolean isFeedbackFlag = "common.config.client_feedback_hidden".equals(key) ? true : bool;
        boolean isHidden = bool;
        if (isFeedbackFlag && enabled) {
            OptionBean optionBean = option;
            isHidden = "hidden_feedback_entry".equals(optionBean != null ? optionBean.getKey() : null) ? Boolean.TRUE : bool;
        }
        return new Pair<>(isFeedbackFlag, isHidden);
    }

    public final void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setExist(boolean exist) {
        this.exist = exist;
    }

    public final void setKey(String value) {
        key = value;
    }

    public final void setOption(OptionBean optionBean) {
        option = optionBean;
    }

    /**
     * Nested option with a key and a name. The key is the value that isFeedbackFlagAndHidden
     * compares.
     */
    public static final class OptionBean {

        @SerializedName("key")
        private String key;

        @SerializedName("name")
        private String name;

        public final String getKey() {
            return key;
        }

        public final String getName() {
            return name;
        }

        public final void setKey(String value) {
            key = value;
        }

        public final void setName(String value) {
            name = value;
        }
    }
}
