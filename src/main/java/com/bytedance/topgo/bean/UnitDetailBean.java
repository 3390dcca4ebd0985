/*
 * Describes one unit parsed from JSON: an id pair, a name and a nullable numeric type, from which
 * isMainUnit derives a flag.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class UnitDetailBean implements Serializable {

    @SerializedName("open_id")
    private String openId;
    @SerializedName("unit_name")
    private String unitName;
    /**
     * A boxed Integer, so a missing unit_type stays null instead of becoming 0, which isMainUnit
     * would otherwise read as main.
     */
    @SerializedName("unit_type")
    private Integer unitType;
    @SerializedName("unit_union_id")
    private String unitUnionId;

    public final String getOpenId() {
        return this.openId;
    }

    public final String getUnitName() {
        return this.unitName;
    }

    public final Integer getUnitType() {
        return this.unitType;
    }

    public final String getUnitUnionId() {
        return this.unitUnionId;
    }

    /**
     * True only when unitType is exactly 0: 0 gives true, while null, 1 or any other value gives
     * false. The null check comes first so unboxing cannot throw.
     */
    public final boolean isMainUnit() {
        Integer type = this.unitType;
        if (type != null && type.intValue() == 0) {
            return true;
        }
        return false;
    }

    public final void setOpenId(String openId) {
        this.openId = openId;
    }

    public final void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public final void setUnitType(Integer unitType) {
        this.unitType = unitType;
    }

    public final void setUnitUnionId(String unitUnionId) {
        this.unitUnionId = unitUnionId;
    }

}
