/*
 * Holds the subject details for a Wi-Fi certificate request: common name, user id, country, city,
 * street address, department, state, organization, email and tenant, plus a flag for whether SCEP
 * is used. Gson fills each field from the snake_case JSON key named in its @SerializedName.
 * Because the keys, not the Java names, decide the mapping, a field can be renamed freely while
 * its annotation keeps the wire name. WifiSettingBean.EmployeeSetting carries one of these as its
 * csr_info value. None of the getters or setters depend on each other, so they can be called in
 * any order.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class WifiCertRequestInfoBean implements Serializable {
    /**
     * Pinning the serial id keeps java.io-serialized copies readable after the class changes
     * shape; changing this number makes previously stored instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -8026523552030101647L;

    /**
     * Companion has no members and only a private constructor, so this field holds its only
     * instance.
     */
    public static final Companion Companion = new Companion();

    @SerializedName("common_name")
    private String commonName;

    /**
     * The Java field keeps the JSON key's underscore spelling, and its getter and setter follow
     * it, so renaming them would change every caller.
     */
    @SerializedName("user_id")
    private String user_id;

    @SerializedName("country")
    private String country;

    @SerializedName("city")
    private String city;

    @SerializedName("street_address")
    private String streetAddress;

    @SerializedName("department")
    private String department;

    @SerializedName("state")
    private String state;

    @SerializedName("organization")
    private String organization;

    @SerializedName("email")
    private String email;

    @SerializedName("tenant")
    private String tenant;

    /**
     * A primitive boolean, so when the key is missing from the JSON it stays at its default of
     * false rather than null.
     */
    @SerializedName("using_scep")
    private boolean usingScep;

    public final String getCommonName() {
        return this.commonName;
    }

    public final String getUser_id() {
        return this.user_id;
    }

    public final String getCountry() {
        return this.country;
    }

    public final String getCity() {
        return this.city;
    }

    public final String getStreetAddress() {
        return this.streetAddress;
    }

    public final String getDepartment() {
        return this.department;
    }

    public final String getState() {
        return this.state;
    }

    public final String getOrganization() {
        return this.organization;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getTenant() {
        return this.tenant;
    }

    public final boolean getUsingScep() {
        return this.usingScep;
    }

    public final void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public final void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public final void setDepartment(String department) {
        this.department = department;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final void setOrganization(String organization) {
        this.organization = organization;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public final void setUsingScep(boolean usingScep) {
        this.usingScep = usingScep;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The fields are appended in a different order from their declaration, starting with
        // country and ending with commonName, tenant and usingScep; the output contains every
        // field, including email and user id.
        builder.append("WifiCertRequestInfoBean(country=").append(this.country).append(", city=").append(this.city).append(", streetAddress=").append(this.streetAddress).append(", department=").append(this.department).append(", state=");
        builder.append(this.state).append(", organization=").append(this.organization).append(", email=").append(this.email).append(", user_id=").append(this.user_id).append(", commonName=");
        builder.append(this.commonName).append(", tenant=");
        builder.append(this.tenant).append(", usingScep=");
        builder.append(this.usingScep);
        builder.append(')');
        return builder.toString();
    }

    /**
     * Empty holder type with a private constructor, so nothing outside this class can create
     * another instance.
     */
    public static final class Companion {

        private Companion() {
        }
    }
}
