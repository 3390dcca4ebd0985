/*
 * Settings payload mapped from JSON by Gson: each field takes its value from the key in its
 * @SerializedName, and nested classes hold the update, pop-up, stability, list and list-refresh
 * sections. Because these classes have implicit no-arg constructors, Gson runs the field
 * initializers, so keys missing from the JSON keep defaults such as -1 and 24. The convenience
 * getters read into the nullable update and vpnListRefreshConfig sections and fall back to "",
 * false or 0 when a section is absent.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class VpnSettingBean implements Serializable {
    /**
     * Value of VpnListConfig.orderBy that asks for the list sorted by delay.
     */
    public static final int VPN_LIST_SORT_BY_DELAY = 1;

    /**
     * The "update" section: whether an update exists, its version string, description, download
     * url and md5, plus strong and must-upgrade flags.
     */
    public static class UpdateInfo implements Serializable {

        /**
         * Filled from the key "update" inside this section; the outer class's update field uses
         * the same key one level up.
         */
        @SerializedName("update")
        public boolean isUpdate;

        @SerializedName("version_str")
        public String versionStr;

        @SerializedName("info")
        public String info;

        @SerializedName("url")
        public String url;

        @SerializedName("md5")
        public String md5;

        @SerializedName("strong")
        public boolean strong;

        @SerializedName("must_upgrade")
        public boolean mustUpgrade;

        @Override
        public String toString() {
            return "UpdateInfo{" +
                    "isUpdate=" + isUpdate +
                    ", versionStr='" + versionStr + '\'' +
                    ", info='" + info + '\'' +
                    ", url='" + url + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", strong=" + strong +
                    ", mustUpgrade=" + mustUpgrade +
                    '}';
        }
    }

    /**
     * Pop-up and caching switches. The two threshold ints default to 0 when their keys are absent.
     */
    public static class VpnAutoConfig implements Serializable {
        @SerializedName("enable_pop_up_notifier")
        public boolean enablePopUpNotifier;

        @SerializedName("enable_node_cache")
        public boolean enableNodeCache;

        @SerializedName("enable_not_refresh_config_when_connecting")
        public boolean enableNotRefreshConfigWhenConnecting;

        @SerializedName("pop_up_threshold_min_value")
        public int popUpThresholdMinValue;

        @SerializedName("pop_up_threshold_min_percent")
        public int popUpThresholdMinPercent;

        /**
         * 弹窗触发频率
         */
        @SerializedName("pop_up_frequency")
        public int popUpFrequency = 24;

        @Override
        public String toString() {
            return "VpnAutoConfig{" +
                    "enablePopUpNotifier=" + enablePopUpNotifier +
                    ", enableNodeCache=" + enableNodeCache +
                    ", enableNotRefreshConfigWhenConnecting=" + enableNotRefreshConfigWhenConnecting +
                    ", popUpThresholdMinValue=" + popUpThresholdMinValue +
                    ", popUpThresholdMinPercent=" + popUpThresholdMinPercent +
                    ", popUpFrequency=" + popUpFrequency +
                    '}';
        }
    }

    /**
     * Delay thresholds and two feature flags; nothing here checks that the high value is above the
     * low one.
     */
    public static class VpnStableConfig implements Serializable {
        @SerializedName("vpn_delay_metric_high")
        public int vpnDelayMetricHigh;
        @SerializedName("vpn_delay_metric_low")
        public int vpnDelayMetricLow;
        @SerializedName("active_report_enable")
        public boolean activeReportEnable;
        @SerializedName("vpn_tip_enable")
        public boolean vpnTipEnable;

        @Override
        public String toString() {
            return "VpnStableConfig{" +
                    "vpnDelayMetricHigh=" + vpnDelayMetricHigh +
                    ", vpnDelayMetricLow=" + vpnDelayMetricLow +
                    ", activeReportEnable=" + activeReportEnable +
                    ", vpnTipEnable=" + vpnTipEnable +
                    '}';
        }
    }

    /**
     * Holds only the sort mode, which is 0 when the key is absent and so does not match
     * VPN_LIST_SORT_BY_DELAY.
     */
    public static class VpnListConfig implements Serializable {
        /**
         * Sort order, see {@link VpnSettingBean#VPN_LIST_SORT_BY_DELAY}.
         */
        @SerializedName("order_by")
        public int orderBy;

        @Override
        public String toString() {
            return "VpnListConfig{" +
                    "orderBy=" + orderBy +
                    '}';
        }
    }

    public static class VpnListRefreshConfig implements Serializable {
        @SerializedName("refresh_duration")
        public int refreshDuration;

        @Override
        public String toString() {
            return "VpnListRefreshConfig{" +
                    "refreshDuration=" + refreshDuration +
                    '}';
        }
    }

    /**
     * Returns "" only when the whole update section is missing. If the section exists without an
     * "info" key, the field is null and so is the result. The three getters below behave the same
     * way.
     */
    public String getInfo() {
        if (update != null) {
            return update.info;

        } else {
            return "";
        }
    }
    public String getMd5() {
        if (update != null) {
            return update.md5;
        } else {
            return "";
        }
    }
    public String getUrl() {
        if (update != null) {
            return update.url;
        } else {
            return "";
        }
    }
    public String getVersionStr() {
        if (update != null) {
            return update.versionStr;
        } else {
            return "";
        }
    }
    /**
     * False when the update section is absent, otherwise the parsed flag, so callers need no null
     * check. isStrong and isUpdate work the same way.
     */
    public boolean isMustUpgrade() {
        return update != null && update.mustUpgrade;
    }
    public boolean isStrong() {
        return update != null && update.strong;
    }
    public boolean isUpdate() {
        return update != null && update.isUpdate;
    }


    @SerializedName("vpn_enable")
    public boolean vpnEnable;

    @SerializedName("admin_enable")
    public boolean adminEnable;

    @SerializedName("vpn_detection")
    public boolean vpnDetection;
    /**
     * vpn域名
     */
    @SerializedName("vpn_domain")
    public String vpnDomain;
    /**
     * 商户名称
     */
    @SerializedName("tenant_name")
    public String tenantName;
    /**
     * update信息
     */
    @SerializedName("update")
    public UpdateInfo update;

    @SerializedName("user_info")
    public UserInfo userInfo;
    /**
     * 是否仅开启分流模式
     */
    @SerializedName("vpn_split_only")
    public boolean vpnSplitOnly;

    /**
     * Defaults to -1 so a payload without "vpn_status" can be told apart from one that sends 0.
     */
    @SerializedName("vpn_status")
    public int vpnStatus = -1;
    /**
     * 服务器当前版本
     */
    @SerializedName("server_version")
    public int serverVersion = -1;

    @SerializedName("must_resign")
    public boolean mustResign;

    /**
     * Null when the JSON lacks this key. Unlike update and vpnListRefreshConfig, this section and
     * the two after it have no null-guarding getter here.
     */
    @SerializedName("vpn_auto_config")
    public VpnAutoConfig vpnAutoConfig;

    @SerializedName("vpn_stable_config")
    public VpnStableConfig vpnStableConfig;

    @SerializedName("vpn_list_config")
    public VpnListConfig vpnListConfig;

    @SerializedName("vpn_list_refresh_config")
    public VpnListRefreshConfig vpnListRefreshConfig;

    /**
     * UDP测速开关，默认值false
     */
    @SerializedName("vpn_udp_test_enabled")
    public boolean vpnUdpTestEnabled = false;

    /**
     * Prints only the top-level scalars, the update section and the user info. The four config
     * sections, mustResign and vpnUdpTestEnabled are left out.
     */
    @Override
    public String toString() {
        return "VpnSettingBean{" +
                "update=" + update +
                ", userInfo=" + userInfo +
                ", vpnEnable=" + vpnEnable +
                ", adminEnable=" + adminEnable +
                ", vpnDetection=" + vpnDetection +
                ", vpnDomain='" + vpnDomain + '\'' +
                ", tenantName='" + tenantName + '\'' +
                ", vpnSplitOnly=" + vpnSplitOnly +
                ", vpnStatus=" + vpnStatus +
                ", serverVersion=" + serverVersion +
                '}';
    }

    /**
     * Returns 0 when the section is missing. For example,
     * {"vpn_list_refresh_config":{"refresh_duration":30}} gives 30, and a payload without that key
     * gives 0.
     */
    public int getVpnListRefreshDuration() {
        return vpnListRefreshConfig != null ? vpnListRefreshConfig.refreshDuration : 0;
    }
}
