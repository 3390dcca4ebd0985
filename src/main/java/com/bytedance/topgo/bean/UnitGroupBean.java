/*
 * Holds a unit-selection response: a list of units, an optional default unit with a flag on
 * whether to use it, and a selection-type string. Three string constants (none, select and code)
 * are set in a static block and read either directly or through the getters of the nested
 * Companion instance. Nothing here checks that unitSelectType matches one of them.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import com.google.gson.annotations.SerializedName;

/**
 *
 * @property unitDetailList            企业列表detail
 * @property useDefaultUnit                是否默认该企业
 *
 */
public final class UnitGroupBean implements Serializable {

    /**
     * A single shared instance. Its getters are the only route from outside to
     * UNIT_SELECT_TYPE_NONE, since that field is private.
     */
    public static final Companion Companion = new Companion(null);

    public static final String UNIT_SELECT_TYPE_CODE;

    private static final String UNIT_SELECT_TYPE_NONE;
    public static final String UNIT_SELECT_TYPE_SELECT;

    @SerializedName("default_unit_detail")
    private UnitDetailBean defaultUnitDetail;
    @SerializedName("unit_detail_list")
    private List<UnitDetailBean> unitDetailList;
    @SerializedName("unit_select_type")
    private String unitSelectType;
    /**
     * A boxed Boolean, so three states are possible: true, false, or null when use_default_unit is
     * absent. Unboxing it directly throws on null.
     */
    @SerializedName("use_default_unit")
    private Boolean useDefaultUnit;

    public static final class Companion {
        private Companion() {
        }

        public final String getUNIT_SELECT_TYPE_CODE() {
            return UNIT_SELECT_TYPE_CODE;
        }

        public final String getUNIT_SELECT_TYPE_NONE() {
            return UNIT_SELECT_TYPE_NONE;
        }

        public final String getUNIT_SELECT_TYPE_SELECT() {
            return UNIT_SELECT_TYPE_SELECT;
        }

        /**
         * The argument is ignored; this only delegates to the private constructor, and the
         * Companion field above is created through it with null.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    static {
        // Each constant is final and assigned exactly once here; compare unitSelectType to them
        // with equals, since it is a separately parsed string.
        UNIT_SELECT_TYPE_NONE = "none";
        UNIT_SELECT_TYPE_SELECT = "select";
        UNIT_SELECT_TYPE_CODE = "code";
    }

    public final UnitDetailBean getDefaultUnitDetail() {
        return this.defaultUnitDetail;
    }

    public final List<UnitDetailBean> getUnitDetailList() {
        return this.unitDetailList;
    }

    public final String getUnitSelectType() {
        return this.unitSelectType;
    }

    public final Boolean getUseDefaultUnit() {
        return this.useDefaultUnit;
    }

    public final void setDefaultUnitDetail(UnitDetailBean defaultUnitDetail) {
        this.defaultUnitDetail = defaultUnitDetail;
    }

    public final void setUnitDetailList(List<UnitDetailBean> unitDetailList) {
        this.unitDetailList = unitDetailList;
    }

    public final void setUnitSelectType(String unitSelectType) {
        this.unitSelectType = unitSelectType;
    }

    public final void setUseDefaultUnit(Boolean useDefaultUnit) {
        this.useDefaultUnit = useDefaultUnit;
    }

}
