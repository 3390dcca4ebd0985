/*
 * Holds the client-side state of one VPN connection: the chosen mode, location, app list and a
 * ConnEntityBean with status, timings, error details and traffic counters, plus retry count, MTU
 * and two IP lists. Each class can cross process boundaries as a Parcelable, and the outer
 * writeToParcel hands the mode, location and entity to their own writeToParcel through
 * writeParcelable. Every Parcel constructor must read fields in exactly the order its
 * writeToParcel wrote them. A mismatch shifts every later value. The no-arg constructor and the
 * Parcel constructor set defaults differently, so the two ways of building an instance differ.
 */
package com.bytedance.topgo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.topgo.base.vpn.ConnStatus;
import com.bytedance.topgo.base.vpn.ServerOperator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VpnInfoBean implements Serializable, Parcelable {

    /**
     * Pairs an integer code with a display name. It does not override equals, so a copy rebuilt
     * from a Parcel or from Java serialization is a new object. That copy is not the same
     * reference as FULL, SPLIT, RELPY or unknow even when its code matches, so compare getMode()
     * values instead.
     */
    public static class VpnMode implements Parcelable, Serializable {
        private int mode;
        private String name;

        /**
         * Sentinel for a mode not yet chosen. The VpnInfoBean no-arg constructor assigns it, so a
         * fresh bean reports code -999999 until setMode is called.
         */
        public static final VpnMode unknow = new VpnMode(-999999, "unknow");
        public static final VpnMode FULL = new VpnMode(0, "Full");
        public static final VpnMode SPLIT = new VpnMode(1, "Split");
        public static final VpnMode RELPY = new VpnMode(2, "Relay");

        public VpnMode(int mode, String name) {
            this.mode = mode;
            this.name = name;
        }

        public int getMode() {
            return mode;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "VpnMode{" +
                    "mode=" + mode +
                    ", name='" + name + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The code is written before the name, and the Parcel constructor below reads them
            // back in that same order.
            dest.writeInt(this.mode);
            dest.writeString(this.name);
        }

        /**
         * Each call builds a new instance, even for codes that match the shared constants above.
         */
        public VpnMode(Parcel in) {
            this.mode = in.readInt();
            this.name = in.readString();
        }

        /**
         * readParcelable in VpnInfoBean(Parcel) finds this creator to rebuild the mode field.
         */
        public static final Creator<VpnMode> CREATOR = new Creator<VpnMode>() {
            @Override
            public VpnMode createFromParcel(Parcel source) {
                return new VpnMode(source);
            }

            @Override
            public VpnMode[] newArray(int size) {
                return new VpnMode[size];
            }
        };
    }

    /**
     * Null only if a null was parcelled or set; the no-arg constructor fills it with unknow.
     */
    private VpnMode mode;
    /**
     * Starts null after the no-arg constructor; writeParcelable writes a null marker for it and
     * readParcelable gives null back.
     */
    private VpnLocationBean location;
    private List<AppInfoBean> apps;
    private ConnEntityBean entity;

    /**
     * Public and starting at 0; nothing in this class raises it, and resetHandshakeRetryDotCount
     * only sets it back to 0.
     */
    public int handshakeRetryDotCount;
    public int selectedMtu;
    /**
     * Null unless assigned. writeStringList writes -1 for a null list and createStringArrayList
     * turns that back into null, so null survives a Parcel round trip.
     */
    public List<String> allNodeIps;
    public List<String> fullModeExcludeIpResult;

    /**
     * Snapshot of one connection attempt: current and reconnect status, timings, the config
     * parameters used, traffic statistics and the last error code and message.
     */
    public static class ConnEntityBean implements Serializable, Parcelable {
        // vpn status
        private ConnStatus status;
        private long connectTime;
        private ServerOperator.ConfigParams params;
        // vpn数据统计
        private StatisticInfo statisticInfo;
        // 连接失败错误码
        private int errorCode;
        // 连接失败错误信息
        private String errorMessage;
        // Api请求耗时
        private long apiDuration;
        private long dataDuration;
        // 重连状态
        private ConnStatus reConnectStatus;

        /**
         * Creates non-null params and statisticInfo so callers can fill them in place through the
         * getters. Status and reConnectStatus stay null here; VpnInfoBean's constructor sets the
         * status afterwards.
         */
        public ConnEntityBean() {
            params = new ServerOperator.ConfigParams();
            statisticInfo = new StatisticInfo();
        }

        public long getApiDuration() {
            return apiDuration;
        }

        public long getConnectTime() {
            return connectTime;
        }

        public long getDataDuration() {
            return dataDuration;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public ServerOperator.ConfigParams getParams() {
            return params;
        }

        public ConnStatus getReConnectStatus() {
            return reConnectStatus;
        }

        public StatisticInfo getStatisticInfo() {
            return statisticInfo;
        }

        public ConnStatus getStatus() {
            return status;
        }

        public void setApiDuration(long apiDuration) {
            this.apiDuration = apiDuration;
        }

        public void setConnectTime(long connectTime) {
            this.connectTime = connectTime;
        }

        public void setDataDuration(long dataDuration) {
            this.dataDuration = dataDuration;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public void setParams(ServerOperator.ConfigParams params) {
            this.params = params;
        }

        public void setReConnectStatus(ConnStatus reConnectStatus) {
            this.reConnectStatus = reConnectStatus;
        }

        public void setStatisticInfo(StatisticInfo statisticInfo) {
            this.statisticInfo = statisticInfo;
        }

        public void setStatus(ConnStatus status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return "ConnEntityBean{" +
                    "status=" + status +
                    ", connectTime=" + connectTime +
                    ", params=" + params +
                    ", statisticInfo=" + statisticInfo +
                    ", errorCode=" + errorCode +
                    ", errorMessage='" + errorMessage + '\'' +
                    ", apiDuration=" + apiDuration +
                    ", dataDuration=" + dataDuration +
                    ", reConnectStatus=" + reConnectStatus +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Enum values travel as their ordinal, with -1 standing for null. For example, a
            // status that is the third ConnStatus constant is written as 2 and read back as
            // values()[2]. Both ends therefore need the same constant order.
            dest.writeInt(this.status == null ? -1 : this.status.ordinal());
            dest.writeLong(this.connectTime);
            // writeParcelable records the object's class name, which is why the reader passes a
            // class loader to find it again.
            dest.writeParcelable(this.params, flags);
            dest.writeParcelable(this.statisticInfo, flags);
            dest.writeInt(this.errorCode);
            dest.writeString(this.errorMessage);
            dest.writeLong(this.apiDuration);
            dest.writeLong(this.dataDuration);
            // The reconnect status goes last and uses the same -1 for null.
            dest.writeInt(this.reConnectStatus == null ? -1 : this.reConnectStatus.ordinal());
        }

        /**
         * Reads fields in the same order as writeToParcel. A -1 becomes null, and any other value
         * indexes ConnStatus.values(), so a number outside that range throws
         * ArrayIndexOutOfBoundsException.
         */
        public ConnEntityBean(Parcel in) {
            int statusOrdinal = in.readInt();
            this.status = statusOrdinal == -1 ? null : ConnStatus.values()[statusOrdinal];
            this.connectTime = in.readLong();
            // The class loader lets readParcelable resolve the recorded class name. If the nested
            // object was null when written, this yields null, so params is not always non-null
            // after unparcelling.
            this.params = in.readParcelable(ServerOperator.ConfigParams.class.getClassLoader());
            this.statisticInfo = in.readParcelable(StatisticInfo.class.getClassLoader());
            this.errorCode = in.readInt();
            this.errorMessage = in.readString();
            this.apiDuration = in.readLong();
            this.dataDuration = in.readLong();
            int reConnectStatusOrdinal = in.readInt();
            this.reConnectStatus = reConnectStatusOrdinal == -1 ? null : ConnStatus.values()[reConnectStatusOrdinal];
        }

        public static final Creator<ConnEntityBean> CREATOR = new Creator<ConnEntityBean>() {
            @Override
            public ConnEntityBean createFromParcel(Parcel source) {
                return new ConnEntityBean(source);
            }

            @Override
            public ConnEntityBean[] newArray(int size) {
                return new ConnEntityBean[size];
            }
        };
    }

    /**
     * Four traffic counters held as doubles, all 0.0 until set. The Parcel form is the four values
     * in declaration order.
     */
    public static class StatisticInfo implements Parcelable, Serializable {
        private double sendQps;
        private double receiveQps;
        private double sendBytes;
        private double receiveBytes;

        public StatisticInfo() {
        }

        public double getReceiveBytes() {
            return receiveBytes;
        }

        public double getReceiveQps() {
            return receiveQps;
        }

        public double getSendBytes() {
            return sendBytes;
        }

        public double getSendQps() {
            return sendQps;
        }

        public void setReceiveBytes(double receiveBytes) {
            this.receiveBytes = receiveBytes;
        }

        public void setReceiveQps(double receiveQps) {
            this.receiveQps = receiveQps;
        }

        public void setSendBytes(double sendBytes) {
            this.sendBytes = sendBytes;
        }

        public void setSendQps(double sendQps) {
            this.sendQps = sendQps;
        }

        @Override
        public String toString() {
            return "StatisticInfo{" +
                    "sendQps=" + sendQps +
                    ", receiveQps=" + receiveQps +
                    ", sendBytes=" + sendBytes +
                    ", receiveBytes=" + receiveBytes +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is send rate, receive rate, sent bytes, received bytes; the Parcel constructor
            // reads them back in the same sequence.
            dest.writeDouble(this.sendQps);
            dest.writeDouble(this.receiveQps);
            dest.writeDouble(this.sendBytes);
            dest.writeDouble(this.receiveBytes);
        }

        public StatisticInfo(Parcel in) {
            this.sendQps = in.readDouble();
            this.receiveQps = in.readDouble();
            this.sendBytes = in.readDouble();
            this.receiveBytes = in.readDouble();
        }

        public static final Creator<StatisticInfo> CREATOR = new Creator<StatisticInfo>() {
            @Override
            public StatisticInfo createFromParcel(Parcel source) {
                return new StatisticInfo(source);
            }

            @Override
            public StatisticInfo[] newArray(int size) {
                return new StatisticInfo[size];
            }
        };
    }

    public static final int VPN_SHOW_TYPE_DEFAULT = 0;
    public static final int VPN_SHOW_TYPE_CONNECTING = 1;
    public static final int VPN_SHOW_TYPE_CONNECT_COMPLETE = 2;
    public static final int VPN_SHOW_TYPE_DISCONNECTING = 3;
    public static final int VPN_SHOW_TYPE_DISCONNECT_COMPLETE = 4;
    public static final int VPN_SHOW_TYPE_NULL = 5;

    private int exportId;
    private static String logTag = "VpnInfoBean";


    /**
     * Defaults for a new connection: unknown mode, an empty mutable app list and an entity already
     * in ConnStatusInit. Location, the IP lists, MTU and exportId keep their Java defaults of null
     * or 0.
     */
    public VpnInfoBean() {
        mode = VpnMode.unknow;
        apps = new ArrayList<>();
        entity = new ConnEntityBean();
        // Setting the status here means getEntity().getStatus() is non-null for beans built with
        // this constructor, though not for those rebuilt from a Parcel holding null.
        entity.setStatus(ConnStatus.ConnStatusInit);
    }

    public List<AppInfoBean> getApps() {
        return apps;
    }

    public ConnEntityBean getEntity() {
        return entity;
    }

    public int getExportId() {
        return exportId;
    }

    public VpnLocationBean getLocation() {
        return location;
    }

    public VpnMode getMode() {
        return mode;
    }

    /**
     * Sets the public counter back to 0; any increments are made on the field directly.
     */
    public void resetHandshakeRetryDotCount() {
        handshakeRetryDotCount = 0;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show up here. Null is
     * accepted, and it then parcels as a null list.
     */
    public void setApps(List<AppInfoBean> apps) {
        this.apps = apps;
    }

    public void setEntity(ConnEntityBean entity) {
        this.entity = entity;
    }

    public void setExportId(int exportId) {
        this.exportId = exportId;
    }

    public void setLocation(VpnLocationBean location) {
        this.location = location;
    }

    public void setMode(VpnMode mode) {
        this.mode = mode;
    }

    /**
     * Delegates to each nested object's toString, so the entity's status, params and statistics
     * appear in one string.
     */
    @Override
    public String toString() {
        return "VpnInfoBean{" +
                "mode=" + mode +
                ", location=" + location +
                ", apps=" + apps +
                ", entity=" + entity +
                ", handshakeRetryDotCount=" + handshakeRetryDotCount +
                ", selectedMtu=" + selectedMtu +
                ", allNodeIps=" + allNodeIps +
                ", fullModeExcludeIpResult=" + fullModeExcludeIpResult +
                ", exportId=" + exportId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is mode, location, apps, entity, handshake count, MTU, node IPs, excluded
        // IPs, export id. The Parcel constructor below reads in exactly this order.
        dest.writeParcelable(this.mode, flags);
        dest.writeParcelable(this.location, flags);
        // writeTypedList writes each element through its own writeToParcel without class names, so
        // the reader needs AppInfoBean.CREATOR directly rather than a class loader.
        dest.writeTypedList(this.apps);
        dest.writeParcelable(this.entity, flags);
        dest.writeInt(this.handshakeRetryDotCount);
        dest.writeInt(this.selectedMtu);
        dest.writeStringList(this.allNodeIps);
        dest.writeStringList(this.fullModeExcludeIpResult);
        dest.writeInt(this.exportId);
    }

    /**
     * Rebuilds a bean by reading in the order writeToParcel wrote. None of the no-arg
     * constructor's defaults apply, so every field holds exactly what was parcelled, nulls
     * included.
     */
    public VpnInfoBean(Parcel in) {
        this.mode = in.readParcelable(VpnMode.class.getClassLoader());
        this.location = in.readParcelable(VpnLocationBean.class.getClassLoader());
        // Pairs with writeTypedList above; a null list written as -1 comes back as null rather
        // than an empty list.
        this.apps = in.createTypedArrayList(AppInfoBean.CREATOR);
        this.entity = in.readParcelable(ConnEntityBean.class.getClassLoader());
        this.handshakeRetryDotCount = in.readInt();
        this.selectedMtu = in.readInt();
        this.allNodeIps = in.createStringArrayList();
        this.fullModeExcludeIpResult = in.createStringArrayList();
        this.exportId = in.readInt();
    }

    public static final Creator<VpnInfoBean> CREATOR = new Creator<VpnInfoBean>() {
        @Override
        public VpnInfoBean createFromParcel(Parcel source) {
            return new VpnInfoBean(source);
        }

        @Override
        public VpnInfoBean[] newArray(int size) {
            return new VpnInfoBean[size];
        }
    };
}
