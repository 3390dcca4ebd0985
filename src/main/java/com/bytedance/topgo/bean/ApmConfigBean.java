package com.bytedance.topgo.bean;

import unnamed.ac1;

/**
 * Both nested beans are null until set, so check them before reading enable.
 */
public final class ApmConfigBean {
    @ac1("apmplus")
    private ApmPlusBean apmplus;
    @ac1("availability")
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

    public static final class ApmPlusBean {
        @ac1("enable")
        private boolean enable;

        public final boolean getEnable() {
            return this.enable;
        }

        public final void setEnable(boolean enable) {
            this.enable = enable;
        }
    }

    public static final class AvailabilityBean {
        @ac1("enable")
        private boolean enable;
        /**
         * Integer, so an absent value is null rather than 0. Unboxing either getter's result into
         * an int throws on null.
         */
        @ac1("interval")
        private Integer interval;
        @ac1("max_report")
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
