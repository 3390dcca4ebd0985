/*
 * Holds two flags that Gson reads from JSON under their SerializedName keys. hasAppliedCert starts
 * true and showGuestWifiGuide starts false, and Gson only overwrites fields whose keys are
 * present, so a response missing a key keeps that default.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

public final class CertAppliedBean {

    @SerializedName("has_applied_cert")
    private boolean hasAppliedCert = true;

    @SerializedName("show_guest_wifi_guide")
    private boolean showGuestWifiGuide = false;

    public final boolean getHasAppliedCert() {
        return hasAppliedCert;
    }

    public final boolean getShowGuestWifiGuide() {
        return showGuestWifiGuide;
    }

    public final void setHasAppliedCert(boolean hasAppliedCert) {
        this.hasAppliedCert = hasAppliedCert;
    }

    public final void setShowGuestWifiGuide(boolean showGuestWifiGuide) {
        this.showGuestWifiGuide = showGuestWifiGuide;
    }
}
