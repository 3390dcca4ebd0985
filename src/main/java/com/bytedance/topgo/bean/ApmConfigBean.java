/*
 * Groups two monitoring settings read by Gson: an apmplus block with one enable flag, and an
 * availability block with enable, interval and max_report. Each block is a nested static class.
 * Either reference stays null when its key is missing, so callers must check before reading the
 * flags.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

public final class ApmConfigBean {
    @SerializedName("apmplus")
    private ApmPlusBean apmplus;
    @SerializedName("availability")
    private AvailabilityBean availability;

    public final ApmPlusBean getApmplus() {
        return this.apmplus;
    }

    public final AvailabilityBean getAvailability() {
        return this.availability;
    }

    public final void setApmplus(ApmPlusBean apmPlusBean) {
        this.apmplus = apmPlusBean;
    }

    public final void setAvailability(AvailabilityBean availabilityBean) {
        this.availability = availabilityBean;
    }

    /**
     * A missing enable key leaves the flag false.
     */
    public static final class ApmPlusBean {
        @SerializedName("enable")
        private boolean enable;

        public final boolean getEnable() {
            return this.enable;
        }

        public final void setEnable(boolean enable) {
            this.enable = enable;
        }
    }

    public static final class AvailabilityBean {
        @SerializedName("enable")
        private boolean enable;
        /**
         * interval and maxReport are boxed Integers, so a missing key stays null and is distinct
         * from 0. Unboxing either one without a null check throws NullPointerException.
         */
        @SerializedName("interval")
        private Integer interval;
        @SerializedName("max_report")
        private Integer maxReport;

        public final boolean getEnable() {
            return this.enable;
        }

        public final Integer getInterval() {
            return this.interval;
        }

        public final Integer getMaxReport() {
            return this.maxReport;
        }

        public final void setEnable(boolean enable) {
            this.enable = enable;
        }

        public final void setInterval(Integer interval) {
            this.interval = interval;
        }

        public final void setMaxReport(Integer maxReport) {
            this.maxReport = maxReport;
        }
    }
}
