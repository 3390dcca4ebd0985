/*
 * One country entry read from JSON (name, cca2 and intl_calling_code), plus two boolean flags,
 * isLast and isLetter, that carry no SerializedName. Gson matches those two by field name, and
 * they default to false.
 */
package com.bytedance.topgo.bean;

import unnamed.LayoutInflaterUtil;
import com.google.gson.annotations.SerializedName;

public final class CountryInfoItemBean {

    @SerializedName("cca2")
    private String cca2;

    @SerializedName("intl_calling_code")
    private String intlCallingCode;

    @SerializedName("name")
    private String name;

    /**
     * Neither flag has an annotated key, so both stay false unless a caller sets them or the JSON
     * carries keys named exactly isLast or isLetter.
     */
    private boolean isLast;
    private boolean isLetter;

    public final String getCca2() {
        return this.cca2;
    }

    public final String getIntlCallingCode() {
        return this.intlCallingCode;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isLast() {
        return this.isLast;
    }

    public final boolean isLetter() {
        return this.isLetter;
    }

    public final void setCca2(String value) {
        this.cca2 = value;
    }

    public final void setIntlCallingCode(String value) {
        this.intlCallingCode = value;
    }

    public final void setLast(boolean isLast) {
        this.isLast = isLast;
    }

    public final void setLetter(boolean isLetter) {
        this.isLetter = isLetter;
    }

    public final void setName(String value) {
        this.name = value;
    }

    @Override
    public String toString() {
        // The text ends with isLetter and a closing parenthesis, and isLast is not included.
        return LayoutInflaterUtil.appendBooleanAndClose(new StringBuilder("CountryInfoItemBean(name=").append(this.name).append(", cca2=").append(this.cca2)
                .append(", intlCallingCode=").append(this.intlCallingCode).append(", isLetter="), this.isLetter, ')');
    }
}
