/*
 * Models a VPN location and its server nodes; node and config fields carry Gson names so they map
 * from JSON keys. Each type is both Parcelable and Serializable, so instances can move between
 * Android components. A location owns a list of nodes plus an optional chosen node, and its
 * helpers decide which node applies and classify the location by its first node. Each node turns
 * raw fields into decisions: which address to use, which protocols and modes it allows, whether a
 * ping counts as failed. Nested config beans back the node's null-safe getters, and every
 * Parcelable reads its fields in exactly the order it writes them.
 */
package com.bytedance.topgo.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import unnamed.StringConcatHelper;
import unnamed.RegexPatterns;

/**
 * A location groups one or more nodes. It is parcelled by hand, field by field, so a new field
 * must be added to writeToParcel and to the Parcel constructor at the same position.
 */
public final class VpnLocationBean implements Parcelable, Serializable {

    public static String logTag = "VpnLocationBean";

    /**
     * Name and address of the location itself; none of the shown methods read them, and toString
     * prints them as they are.
     */
    public String name;
    public String ip;
    /**
     * Candidate nodes, which may be null or empty. Several helpers look only at the first entry,
     * so the order of this list matters.
     */
    public List<VpnDotBean> vpnDotBeans;
    /**
     * Node chosen explicitly. getCurrentDot prefers it over the list, while getFirstDot uses it
     * only when the list has no entries.
     */
    public VpnDotBean currentDotBean;

    public String type;
    /**
     * When true, isCloudNode reports false whatever the first node's type is.
     */
    public boolean isAuto = false;

    /**
     * Builds the base URL. An IPv6 literal is wrapped in brackets so the colon before the port is
     * not read as part of the address. Any other string, including a host name, is used as is.
     */
    public static String getApiUrl(String ip, int port) {
        if (RegexPatterns.isIpv6(ip)) {
            return "https://[" + ip + "]:" + port;
        }
        return "https://" + ip + ":" + port;
    }

    /**
     * Resolution order is the chosen node, then the first list entry, then null. With
     * currentDotBean unset and a list of three nodes, the result is the node at index 0.
     */
    public VpnDotBean getCurrentDot() {
        if (currentDotBean != null) return currentDotBean;
        if (vpnDotBeans != null && vpnDotBeans.size() > 0) return vpnDotBeans.get(0);
        return null;
    }

    /**
     * True only for a non-auto location whose first node has type "cloud". The null and empty
     * checks come before the get(0) call so that call cannot fail. Types of later nodes are
     * ignored.
     */
    public boolean isCloudNode() {
        if (vpnDotBeans == null) {
            return false;
        }

        if (vpnDotBeans.isEmpty()) {
            return false;
        }
        if (isAuto) {
            return false;
        }
        // The constant is put first in the equals call, so a node whose type is null gives false
        // rather than throwing.
        return VpnLocationBean.VpnDotBean.TYPE_CLOUD.equals(vpnDotBeans.get(0).type);
    }

    /**
     * Uses the reverse order to getCurrentDot: the list head wins and currentDotBean is the
     * fallback. If both are set and differ, the two methods return different nodes.
     */
    public VpnDotBean getFirstDot() {
        if (vpnDotBeans != null && vpnDotBeans.size() > 0) return vpnDotBeans.get(0);
        return currentDotBean;
    }

    @Override
    public String toString() {
        return "VpnLocationBean{" +
                "name='" + name + '\'' +
                ", ip='" + ip + '\'' +
                ", vpnDotBeans=" + vpnDotBeans +
                ", currentDotBean=" + currentDotBean +
                ", type='" + type + '\'' +
                ", isAuto=" + isAuto +
                '}';
    }

    /**
     * True only when there is exactly one node and that node is dedicated. A list of two dedicated
     * nodes gives false, and so does an empty list.
     */
    public boolean isDeticated() {
        if (vpnDotBeans == null || vpnDotBeans.isEmpty()) return false;
        if (vpnDotBeans.size() > 1) return false;
        return vpnDotBeans.get(0).dedicated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is name, ip, node list, chosen node, type, isAuto. The Parcel constructor
        // reads in this same order, and any mismatch shifts every later value.
        dest.writeString(this.name);
        dest.writeString(this.ip);
        // writeTypedList records a null list as null, and createTypedArrayList then reads it back
        // as null rather than as an empty list.
        dest.writeTypedList(this.vpnDotBeans);
        // A null chosen node is written as null and read back as null by readParcelable.
        dest.writeParcelable(this.currentDotBean, flags);
        dest.writeString(this.type);
        // Parcel gets a boolean as one byte, 1 for true and 0 for false. The reader treats any
        // non-zero byte as true.
        dest.writeByte(this.isAuto ? (byte) 1 : (byte) 0);
    }

    public VpnLocationBean() {
    }

    /**
     * Mirrors writeToParcel step for step. It is used only through CREATOR, which Android calls to
     * rebuild an instance from a Parcel.
     */
    public VpnLocationBean(Parcel in) {
        this.name = in.readString();
        this.ip = in.readString();
        this.vpnDotBeans = in.createTypedArrayList(VpnDotBean.CREATOR);
        // The class loader of VpnDotBean is passed so the Parcel can find that class when it
        // rebuilds the nested object.
        this.currentDotBean = in.readParcelable(VpnDotBean.class.getClassLoader());
        this.type = in.readString();
        this.isAuto = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to unparcel the type, so both the
     * name and the static modifier are required.
     */
    public static final Parcelable.Creator<VpnLocationBean> CREATOR = new Parcelable.Creator<VpnLocationBean>() {
        @Override
        public VpnLocationBean createFromParcel(Parcel source) {
            return new VpnLocationBean(source);
        }

        @Override
        public VpnLocationBean[] newArray(int size) {
            return new VpnLocationBean[size];
        }
    };

    /**
     * A single VPN server node. Gson fills the annotated fields, while delay, testOk, hastest,
     * tryCount, fastIp and ip4Domain carry no annotation and, in the shown code, are read by the
     * helpers and parcelled but set by no method here.
     */
    public static class VpnDotBean implements Parcelable, Serializable {
        /**
         * 服务器支持全量模式、分流模式
         */
        public static final int MODE_SUPPORT_ALL = 0;
        /**
         * 分流模式
         */
        public static final int MODE_SUPPORT_SPLIT = 1;
        /**
         * 全量模式
         */
        public static final int MODE_SUPPORT_FULL = 2;

        /**
         * cloud型节点
         */
        public static final String TYPE_CLOUD = "cloud";

        public static final int max_try_count = 1;

        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("ip")
        public String vpnIp;
        @SerializedName("vpn_port")
        public int vpnPort;

        /**
         * Private and reached only through getApiIp, so callers get ip4Domain or fastIp in its
         * place whenever either of those is non-empty.
         */
        private String apiIp;
        @SerializedName("api_port")
        public int apiPort;

        /**
         * Probe results. isPingFailed reads delay and testOk only while hastest is true.
         */
        public long delay;
        public boolean testOk;
        public boolean hastest;
        public int tryCount;

        @SerializedName("display_name")
        public String displayName;
        @SerializedName("icon")
        public String icon;

        /**
         * Starts as an empty list, so a node from the no-arg constructor never has a null list
         * here. The Parcel constructor replaces it with whatever was written, which can be null.
         */
        public List<VpnNextGenBean> nextGenServers = new ArrayList<>();
        public VpnNextGenBean nextGenServerAuto = null;

        /**
         * Read by the support checks: 0 allows UDP only, 1 allows TCP only, 2 allows both. Any
         * other value allows neither.
         */
        @SerializedName("protocol_mode")
        public int protocolMode;
        /**
         * Defaults to MODE_SUPPORT_ALL, so a JSON object without "mode" leaves the node supporting
         * both split and full modes.
         */
        @SerializedName("mode")
        public int mode = MODE_SUPPORT_ALL;
        @SerializedName("timeout")
        public int timeout;
        @SerializedName("type")
        public String type;
        @SerializedName("reconnect")
        public boolean reconnect = false; // 是否支持断线重连
        @SerializedName("exclude")
        public boolean exclude;
        @SerializedName("dedicated")
        public boolean dedicated; // 专属服务器

        @SerializedName("domain_name")
        public String domain;
        @SerializedName("backup_ips")
        public ArrayList<String> backupIps;


        /**
         * 如果fastIp存在则优先于apiIp使用
         */
        public String fastIp;

        /**
         * Has the top priority in both getVpnIp and getApiIp whenever it is non-empty.
         */
        public String ip4Domain; // 域名解析得到的地址

        @SerializedName("mtu_detect_config")
        public VpnMtuDetectConfig mtuDetectConfig;

        @SerializedName("auto_disconnect_setting")
        public VpnAutoDisconnectSetting autoDisconnectConfig;

        @SerializedName("protocol_detect_config")
        public VpnProtocolDetectConfig protocolDetectConfig;

        @SerializedName("ip_delay_routing_policy")
        public IPDelayRoutingPolicy ipDelayRoutingPolicy;

        /**
         * A node that has not been tested never counts as failed. Once tested, it fails if the
         * test was not OK or the delay is 2000 or more. For example, testOk true with delay 1999
         * gives false, and delay 2000 gives true.
         */
        public boolean isPingFailed() {
            if (hastest) {
                return (!testOk) || (delay >= 2000);
            } else {
                return false;
            }
        }

        /**
         * Either flag is enough. A dedicated node needs exclusion even when its exclude field is
         * false.
         */
        public boolean needExclude() {
            return dedicated || exclude;
        }


        /**
         * Mode 1 or 0 passes. For example, mode 1 gives true here and false in supportFull, while
         * mode 0 gives true in both.
         */
        public boolean supportSplit() {
            return mode == MODE_SUPPORT_SPLIT || mode == MODE_SUPPORT_ALL;
        }

        /**
         * Mode 2 or 0 passes, and any value other than 0, 1 or 2 fails both this check and
         * supportSplit.
         */
        public boolean supportFull() {
            return mode == MODE_SUPPORT_FULL || mode == MODE_SUPPORT_ALL;
        }


        /**
         * protocolMode 1 or 2 passes. Mode 2 also passes supportUdp, which is why supportDualStack
         * tests for 2 alone.
         */
        public boolean supportTcp() {
            return (protocolMode == 1) || (protocolMode == 2);
        }

        /** Whether the node takes a reconnect with the previous session's key (field "reconnect"). */
        public boolean supportReconnect() {
            return reconnect;
        }

        /**
         * protocolMode 0 or 2 passes. For example, mode 1 gives false here and true in supportTcp.
         */
        public boolean supportUdp() {
            return ((protocolMode == 0) || (protocolMode == 2));
        }

        public boolean supportDualStack() {
            return protocolMode == 2;
        }

        /**
         * TextUtils.isEmpty treats null and "" alike, so ip4Domain is used only when it has at
         * least one character. Otherwise the raw vpnIp is returned, which may be null.
         */
        public String getVpnIp() {
            if (!TextUtils.isEmpty(ip4Domain)) {
                return ip4Domain;
            }
            return vpnIp;
        }

        /**
         * The order is ip4Domain, then fastIp, then the private apiIp. If ip4Domain is empty but
         * fastIp is set, fastIp wins even when apiIp is also present.
         */
        public String getApiIp() {
            if (!TextUtils.isEmpty(ip4Domain)) {
                return ip4Domain;
            } else if (!TextUtils.isEmpty(fastIp)) {
                return fastIp;
            }
            return apiIp;
        }

        /**
         * 获取API IP, IPv6地址加上中括号
         */
        public String getApiIpAdjustV6() {
            // Starts from the resolved address, so the brackets apply to whichever of the three
            // sources getApiIp picked.
            final String ip = getApiIp();
            if (RegexPatterns.isIpv6(ip)) {
                // 适配v6地址
                return StringConcatHelper.concat("[", ip, "]").toString();
            }
            return ip;
        }

        /**
         * Sets only the lowest-priority source. A non-empty ip4Domain or fastIp still hides the
         * new value from getApiIp.
         */
        public void setApiIp(String apiIp) {
            this.apiIp = apiIp;
        }

        /**
         * A missing config counts as disabled, and so does a present config with enable false.
         */
        public boolean isProtocolDetectEnable() {
            return protocolDetectConfig != null && protocolDetectConfig.enable;
        }

        public boolean isMtuDetectEnable() {
            return mtuDetectConfig != null && mtuDetectConfig.enable;
        }

        /**
         * Returns 0 when the config is absent. A config with interval 0 also gives 0, so callers
         * cannot tell the two cases apart from this value.
         */
        public int getMtuDetectInterval() {
            if (mtuDetectConfig == null) {
                return 0;
            }
            return mtuDetectConfig.interval;
        }

        /**
         * Returns 0 when the config is absent; otherwise it returns timeoutMaxCount exactly as
         * received.
         */
        public int getMtuDetectMaxCount() {
            if (mtuDetectConfig == null) {
                return 0;
            }
            return mtuDetectConfig.timeoutMaxCount;
        }


        /**
         * Idle disconnect is on only when idle_config exists, both idleTime and idleThreshold are
         * positive, and the switch is set. For example, enable true with idleTime 0 gives false,
         * because the positive-value checks run first.
         */
        public boolean getDisConnIdleEnable() {
            if (autoDisconnectConfig != null && autoDisconnectConfig.idleConfig != null) {
                if (autoDisconnectConfig.idleConfig.idleTime <= 0) {
                    return false;
                }
                if (autoDisconnectConfig.idleConfig.idleThreshold <= 0) {
                    return false;
                }
                return autoDisconnectConfig.idleConfig.enable;
            } else {
                return false;
            }
        }

        /**
         * Returns the raw threshold even when getDisConnIdleEnable is false, and 0 when there is
         * no idle config.
         */
        public int getDisConnIdleThreshold() {
            if (autoDisconnectConfig != null && autoDisconnectConfig.idleConfig != null) {
                return autoDisconnectConfig.idleConfig.idleThreshold;
            } else {
                return 0;
            }
        }

        /**
         * Returns the raw idle time, which can be zero or negative when the config holds such
         * values; 0 when there is no idle config.
         */
        public int getDisConnIdleTime() {
            if (autoDisconnectConfig != null && autoDisconnectConfig.idleConfig != null) {
                return autoDisconnectConfig.idleConfig.idleTime;
            } else {
                return 0;
            }
        }

        /**
         * Unlike the idle check, this looks only at the switch and does not require maxConnectTime
         * to be positive.
         */
        public boolean getDisConnOvertimeEnable() {
            if (autoDisconnectConfig != null && autoDisconnectConfig.overtimeConfig != null) {
                return autoDisconnectConfig.overtimeConfig.enable;
            } else {
                return false;
            }
        }

        /**
         * Returns the raw maximum, or 0 when there is no overtime config.
         */
        public int getDisConnOvertimeMaxTime() {
            if (autoDisconnectConfig != null && autoDisconnectConfig.overtimeConfig != null) {
                return autoDisconnectConfig.overtimeConfig.maxConnectTime;
            } else {
                return 0;
            }
        }

        /**
         * Needs both the switch and action 0. Any other action value gives false even when the
         * switch is on.
         */
        public boolean getDisConnDetectEnable() {
            if (autoDisconnectConfig != null && autoDisconnectConfig.intranetDetectConfig != null) {
                return autoDisconnectConfig.intranetDetectConfig.enable && autoDisconnectConfig.intranetDetectConfig.action == 0;
            } else {
                return false;
            }
        }

        /**
         * Returns "" when no config exists. When a config exists, detectIp is returned as stored
         * and may be null.
         */
        public String getDisConnDetectIp() {
            if (autoDisconnectConfig != null && autoDisconnectConfig.intranetDetectConfig != null) {
                return autoDisconnectConfig.intranetDetectConfig.detectIp;
            } else {
                return "";
            }
        }

        /**
         * The port, timeout and interval getters all return 0 when no intranet config exists, and
         * the raw stored value otherwise.
         */
        public int getDisConnDetectPort() {
            if (autoDisconnectConfig != null && autoDisconnectConfig.intranetDetectConfig != null) {
                return autoDisconnectConfig.intranetDetectConfig.detectPort;
            } else {
                return 0;
            }
        }

        public int getDisConnDetectTimeout() {
            if (autoDisconnectConfig != null && autoDisconnectConfig.intranetDetectConfig != null) {
                return autoDisconnectConfig.intranetDetectConfig.detectTimeout;
            } else {
                return 0;
            }
        }

        public int getDisConnDetectInterval() {
            if (autoDisconnectConfig != null && autoDisconnectConfig.intranetDetectConfig != null) {
                return autoDisconnectConfig.intranetDetectConfig.detectInterval;
            } else {
                return 0;
            }
        }


        /**
         * The four protocol getters return 0 when protocolDetectConfig is null, whether or not the
         * config is enabled, and the raw count otherwise.
         */
        public int getProtocolTcp2udpAvailableCount() {
            if (protocolDetectConfig == null) {
                return 0;
            }
            return protocolDetectConfig.tcp2udpAvailableCount;
        }

        public int getProtocolUdp2tcpTimeoutCount() {
            if (protocolDetectConfig == null) {
                return 0;
            }
            return protocolDetectConfig.udp2tcpTimeoutCount;
        }

        public int getProtocolRefreshTimeoutCount() {
            if (protocolDetectConfig == null) {
                return 0;
            }
            return protocolDetectConfig.refreshTimeoutCount;
        }

        public int getProtocolBadNetworkCount() {
            if (protocolDetectConfig == null) {
                return 0;
            }
            return protocolDetectConfig.badNetworkCount;
        }

        /**
         * Prints the private apiIp field, not the address getApiIp resolves, so the log can differ
         * from the address actually used.
         */
        @Override
        public String toString() {
            return "VpnDotBean{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", vpnIp='" + vpnIp + '\'' +
                    ", vpnPort=" + vpnPort +
                    ", apiIp='" + apiIp + '\'' +
                    ", apiPort=" + apiPort +
                    ", delay=" + delay +
                    ", testOk=" + testOk +
                    ", hastest=" + hastest +
                    ", tryCount=" + tryCount +
                    ", displayName='" + displayName + '\'' +
                    ", icon='" + icon + '\'' +
                    ", nextGenServers=" + nextGenServers +
                    ", nextGenServerAuto=" + nextGenServerAuto +
                    ", protocolMode=" + protocolMode +
                    ", mode=" + mode +
                    ", timeout=" + timeout +
                    ", type='" + type + '\'' +
                    ", reconnect=" + reconnect +
                    ", exclude=" + exclude +
                    ", dedicated=" + dedicated +
                    ", domain='" + domain + '\'' +
                    ", backupIps=" + backupIps +
                    ", fastIp='" + fastIp + '\'' +
                    ", ip4Domain='" + ip4Domain + '\'' +
                    ", mtuDetectConfig=" + mtuDetectConfig +
                    ", autoDisconnectConfig=" + autoDisconnectConfig +
                    ", protocolDetectConfig=" + protocolDetectConfig +
                    ", ipDelayRoutingPolicy=" + ipDelayRoutingPolicy +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The field order here is the wire format, and the Parcel constructor below must read the
         * same sequence. Booleans take one byte each, the lists use the typed-list and string-list
         * forms, and the nested configs are written as Parcelables.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeString(this.vpnIp);
            dest.writeInt(this.vpnPort);
            dest.writeString(this.apiIp);
            dest.writeInt(this.apiPort);
            dest.writeLong(this.delay);
            dest.writeByte(this.testOk ? (byte) 1 : (byte) 0);
            dest.writeByte(this.hastest ? (byte) 1 : (byte) 0);
            dest.writeInt(this.tryCount);
            dest.writeString(this.displayName);
            dest.writeString(this.icon);
            dest.writeTypedList(this.nextGenServers);
            dest.writeParcelable(this.nextGenServerAuto, flags);
            dest.writeInt(this.protocolMode);
            dest.writeInt(this.mode);
            dest.writeInt(this.timeout);
            dest.writeString(this.type);
            dest.writeByte(this.reconnect ? (byte) 1 : (byte) 0);
            dest.writeByte(this.exclude ? (byte) 1 : (byte) 0);
            dest.writeByte(this.dedicated ? (byte) 1 : (byte) 0);
            dest.writeString(this.domain);
            // writeStringList handles a null backupIps, and createStringArrayList reads it back as
            // null.
            dest.writeStringList(this.backupIps);
            dest.writeString(this.fastIp);
            dest.writeString(this.ip4Domain);
            dest.writeParcelable(this.mtuDetectConfig, flags);
            dest.writeParcelable(this.autoDisconnectConfig, flags);
            dest.writeParcelable(this.protocolDetectConfig, flags);
            dest.writeParcelable(this.ipDelayRoutingPolicy, flags);
        }

        public VpnDotBean() {
        }

        /**
         * Reads in exactly the order writeToParcel wrote. For example, moving the read of mode
         * before protocolMode would swap those two values.
         */
        public VpnDotBean(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.vpnIp = in.readString();
            this.vpnPort = in.readInt();
            this.apiIp = in.readString();
            this.apiPort = in.readInt();
            this.delay = in.readLong();
            this.testOk = in.readByte() != 0;
            this.hastest = in.readByte() != 0;
            this.tryCount = in.readInt();
            this.displayName = in.readString();
            this.icon = in.readString();
            // Replaces the list set by the field initializer, so after unparcelling nextGenServers
            // can be null if null was written.
            this.nextGenServers = in.createTypedArrayList(VpnNextGenBean.CREATOR);
            this.nextGenServerAuto = in.readParcelable(VpnNextGenBean.class.getClassLoader());
            this.protocolMode = in.readInt();
            this.mode = in.readInt();
            this.timeout = in.readInt();
            this.type = in.readString();
            this.reconnect = in.readByte() != 0;
            this.exclude = in.readByte() != 0;
            this.dedicated = in.readByte() != 0;
            this.domain = in.readString();
            this.backupIps = in.createStringArrayList();
            this.fastIp = in.readString();
            this.ip4Domain = in.readString();
            // Each nested config passes its own class loader. A config written as null comes back
            // as null, and every getter above treats null as off or zero.
            this.mtuDetectConfig = in.readParcelable(VpnMtuDetectConfig.class.getClassLoader());
            this.autoDisconnectConfig = in.readParcelable(VpnAutoDisconnectSetting.class.getClassLoader());
            this.protocolDetectConfig = in.readParcelable(VpnProtocolDetectConfig.class.getClassLoader());
            this.ipDelayRoutingPolicy = in.readParcelable(IPDelayRoutingPolicy.class.getClassLoader());
        }

        public static final Parcelable.Creator<VpnDotBean> CREATOR = new Parcelable.Creator<VpnDotBean>() {
            @Override
            public VpnDotBean createFromParcel(Parcel source) {
                return new VpnDotBean(source);
            }

            @Override
            public VpnDotBean[] newArray(int size) {
                return new VpnDotBean[size];
            }
        };
    }

    /**
     * Holds the routing policy a node carries. It has only a Parcel constructor, and none of the
     * shown helpers read its fields.
     */
    public static class IPDelayRoutingPolicy implements Parcelable, Serializable {
        @SerializedName("is_operator")
        public boolean isOperator;
        @SerializedName("policy_type")
        public int policyType;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // isOperator goes first as a byte and policyType second as an int, and the Parcel
            // constructor reads them back in that order.
            dest.writeByte(this.isOperator ? (byte) 1 : (byte) 0);
            dest.writeInt(this.policyType);
        }

        public IPDelayRoutingPolicy(Parcel in) {
            this.isOperator = in.readByte() != 0;
            this.policyType = in.readInt();
        }

        public static final Parcelable.Creator<IPDelayRoutingPolicy> CREATOR = new Parcelable.Creator<IPDelayRoutingPolicy>() {
            @Override
            public IPDelayRoutingPolicy createFromParcel(Parcel source) {
                return new IPDelayRoutingPolicy(source);
            }

            @Override
            public IPDelayRoutingPolicy[] newArray(int size) {
                return new IPDelayRoutingPolicy[size];
            }
        };
    }


    /**
     * Groups three auto-disconnect rules that share one config type. The idle rule uses enable,
     * idleTime and idleThreshold; overtime uses enable and maxConnectTime; the intranet probe uses
     * enable, action and the detect fields.
     */
    public static class VpnAutoDisconnectSetting implements Parcelable, Serializable {
        @SerializedName("idle_config")
        public VpnAutoDisconnectConfig idleConfig;
        @SerializedName("overtime_config")
        public VpnAutoDisconnectConfig overtimeConfig;
        @SerializedName("intranet_detect_config")
        public VpnAutoDisconnectConfig intranetDetectConfig;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each slot may be null and is written as null; the Parcel constructor reads the three
            // slots back in the same order.
            dest.writeParcelable(this.idleConfig, flags);
            dest.writeParcelable(this.overtimeConfig, flags);
            dest.writeParcelable(this.intranetDetectConfig, flags);
        }

        public VpnAutoDisconnectSetting(Parcel in) {
            this.idleConfig = in.readParcelable(VpnAutoDisconnectConfig.class.getClassLoader());
            this.overtimeConfig = in.readParcelable(VpnAutoDisconnectConfig.class.getClassLoader());
            this.intranetDetectConfig = in.readParcelable(VpnAutoDisconnectConfig.class.getClassLoader());
        }

        public static final Parcelable.Creator<VpnAutoDisconnectSetting> CREATOR = new Parcelable.Creator<VpnAutoDisconnectSetting>() {
            @Override
            public VpnAutoDisconnectSetting createFromParcel(Parcel source) {
                return new VpnAutoDisconnectSetting(source);
            }

            @Override
            public VpnAutoDisconnectSetting[] newArray(int size) {
                return new VpnAutoDisconnectSetting[size];
            }
        };
    }


    /**
     * One flat type serves all three rules, so most fields stay at their defaults in any one
     * instance. "timeout" and "interval" in the JSON map to the detect fields.
     */
    public static class VpnAutoDisconnectConfig implements Parcelable, Serializable {
        @SerializedName("switch")
        public boolean enable;

        @SerializedName("idle_time")
        public int idleTime;
        @SerializedName("threshold")
        public int idleThreshold;

        @SerializedName("max_connect_time")
        public int maxConnectTime;

        @SerializedName("action")
        public int action; // 0: disconnect
        @SerializedName("timeout")
        public int detectTimeout;
        @SerializedName("interval")
        public int detectInterval;
        @SerializedName("detect_ip")
        public String detectIp;
        @SerializedName("detect_port")
        public int detectPort;


        @Override
        public String toString() {
            return "VpnAutoDisconnectConfig{" +
                    "enable=" + enable +
                    ", idleTime=" + idleTime +
                    ", idleThreshold=" + idleThreshold +
                    ", maxConnectTime=" + maxConnectTime +
                    ", action=" + action +
                    ", detectIp=" + detectIp +
                    ", detectPort=" + detectPort +
                    ", detectTimeout=" + detectTimeout +
                    ", detectInterval=" + detectInterval +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * detectIp is written after action and before detectPort, which differs from the
         * declaration order; the Parcel constructor follows this write order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
            dest.writeInt(this.idleTime);
            dest.writeInt(this.idleThreshold);
            dest.writeInt(this.maxConnectTime);
            dest.writeInt(this.action);
            dest.writeString(this.detectIp);
            dest.writeInt(this.detectPort);
            dest.writeInt(this.detectTimeout);
            dest.writeInt(this.detectInterval);
        }

        public VpnAutoDisconnectConfig(Parcel in) {
            this.enable = in.readByte() != 0;
            this.idleTime = in.readInt();
            this.idleThreshold = in.readInt();
            this.maxConnectTime = in.readInt();
            this.action = in.readInt();
            this.detectIp = in.readString();
            this.detectPort = in.readInt();
            this.detectTimeout = in.readInt();
            this.detectInterval = in.readInt();
        }

        public static final Parcelable.Creator<VpnAutoDisconnectConfig> CREATOR = new Parcelable.Creator<VpnAutoDisconnectConfig>() {
            @Override
            public VpnAutoDisconnectConfig createFromParcel(Parcel source) {
                return new VpnAutoDisconnectConfig(source);
            }

            @Override
            public VpnAutoDisconnectConfig[] newArray(int size) {
                return new VpnAutoDisconnectConfig[size];
            }
        };

        public VpnAutoDisconnectConfig() {
        }
    }

    /**
     * Counts read by the node's getProtocol getters. The enable flag is read only through
     * isProtocolDetectEnable.
     */
    public static class VpnProtocolDetectConfig implements Parcelable, Serializable {
        @SerializedName("enable")
        public boolean enable;

        @SerializedName("udp2tcp_timeout_count")
        public int udp2tcpTimeoutCount;
        @SerializedName("tcp2udp_available_count")
        public int tcp2udpAvailableCount;
        @SerializedName("refresh_timeout_count")
        public int refreshTimeoutCount;
        @SerializedName("bad_network_count")
        public int badNetworkCount;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "VpnProtocolDetectConfig{" +
                    "enable=" + enable +
                    ", udp2tcpTimeoutCount=" + udp2tcpTimeoutCount +
                    ", tcp2udpAvailableCount=" + tcp2udpAvailableCount +
                    ", refreshTimeoutCount=" + refreshTimeoutCount +
                    ", badNetworkCount=" + badNetworkCount +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the flag and then the four counts in declaration order, and the Parcel
            // constructor reads them back in that order.
            dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
            dest.writeInt(this.udp2tcpTimeoutCount);
            dest.writeInt(this.tcp2udpAvailableCount);
            dest.writeInt(this.refreshTimeoutCount);
            dest.writeInt(this.badNetworkCount);
        }

        public VpnProtocolDetectConfig(Parcel in) {
            this.enable = in.readByte() != 0;
            this.udp2tcpTimeoutCount = in.readInt();
            this.tcp2udpAvailableCount = in.readInt();
            this.refreshTimeoutCount = in.readInt();
            this.badNetworkCount = in.readInt();
        }

        public static final Parcelable.Creator<VpnProtocolDetectConfig> CREATOR = new Parcelable.Creator<VpnProtocolDetectConfig>() {
            @Override
            public VpnProtocolDetectConfig createFromParcel(Parcel source) {
                return new VpnProtocolDetectConfig(source);
            }

            @Override
            public VpnProtocolDetectConfig[] newArray(int size) {
                return new VpnProtocolDetectConfig[size];
            }
        };
    }


    /**
     * Settings behind isMtuDetectEnable, getMtuDetectInterval and getMtuDetectMaxCount. The
     * interval and maximum count are passed on unchecked.
     */
    public static class VpnMtuDetectConfig implements Parcelable, Serializable {
        @SerializedName("enable")
        public boolean enable;
        @SerializedName("interval")
        public int interval;
        @SerializedName("timeout_max_count")
        public int timeoutMaxCount;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "VpnMtuDetectConfig{" +
                    "enable=" + enable +
                    ", interval=" + interval +
                    ", timeoutMaxCount=" + timeoutMaxCount +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
            dest.writeInt(this.interval);
            dest.writeInt(this.timeoutMaxCount);
        }

        public VpnMtuDetectConfig(Parcel in) {
            this.enable = in.readByte() != 0;
            this.interval = in.readInt();
            this.timeoutMaxCount = in.readInt();
        }

        public static final Parcelable.Creator<VpnMtuDetectConfig> CREATOR = new Parcelable.Creator<VpnMtuDetectConfig>() {
            @Override
            public VpnMtuDetectConfig createFromParcel(Parcel source) {
                return new VpnMtuDetectConfig(source);
            }

            @Override
            public VpnMtuDetectConfig[] newArray(int size) {
                return new VpnMtuDetectConfig[size];
            }
        };
    }

    /**
     * Entries held in a node's nextGenServers list and in its nextGenServerAuto slot. Its four
     * strings are parcelled in declaration order.
     */
    public static class VpnNextGenBean implements Parcelable, Serializable {
        public String zoneName;
        public String name;
        public String icon;
        public String dns;

        @Override
        public String toString() {
            return "VpnNextGenBean{" +
                    "zoneName='" + zoneName + '\'' +
                    ", name='" + name + '\'' +
                    ", icon='" + icon + '\'' +
                    ", dns='" + dns + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.zoneName);
            dest.writeString(this.name);
            dest.writeString(this.icon);
            dest.writeString(this.dns);
        }

        public VpnNextGenBean() {
        }

        public VpnNextGenBean(Parcel in) {
            this.zoneName = in.readString();
            this.name = in.readString();
            this.icon = in.readString();
            this.dns = in.readString();
        }

        public static final Parcelable.Creator<VpnNextGenBean> CREATOR = new Parcelable.Creator<VpnNextGenBean>() {
            @Override
            public VpnNextGenBean createFromParcel(Parcel source) {
                return new VpnNextGenBean(source);
            }

            @Override
            public VpnNextGenBean[] newArray(int size) {
                return new VpnNextGenBean[size];
            }
        };
    }
}
