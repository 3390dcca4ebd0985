/*
 * Parses the native handshake status string into two nanosecond timestamps, where 0 means that
 * step has not happened yet. The values cross process boundaries as a Parcelable, and isSend and
 * isComplete only test for a nonzero value.
 */
package com.bytedance.topgo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tunnel's handshake state as the native side reports it ("send=<ns>;complete=<ns>", 0 = not
 * yet): when the handshake was sent and when it completed, in nanoseconds.
 */
public class HandshakeStatusBean implements Parcelable {
    private long sendTime;
    private long completeTiem;

    public HandshakeStatusBean() {
    }

    /**
     * stat must not be null. Each ";" part is split at its first "=", and keys are trimmed. Parts
     * without "=", unknown keys and non-numeric values are skipped and leave 0. If a key repeats,
     * the last value wins. For example, "send=12; complete=abc" gives sendTime 12 and completeTiem
     * 0, so isSend is true and isComplete is false.
     */
    public static HandshakeStatusBean parse(String stat) {
        HandshakeStatusBean bean = new HandshakeStatusBean();
        for (String part : stat.split(";")) {
            String[] kv = part.split("=", 2);
            if (kv.length != 2) {
                continue;
            }
            try {
                long value = Long.parseLong(kv[1].trim());
                if ("send".equals(kv[0].trim())) {
                    bean.sendTime = value;
                } else if ("complete".equals(kv[0].trim())) {
                    bean.completeTiem = value;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return bean;
    }

    public boolean isSend() {
        return sendTime != 0;
    }

    public boolean isComplete() {
        return completeTiem != 0;
    }

    public long getSendTime() {
        return sendTime;
    }

    public long getCompleteTiem() {
        return completeTiem;
    }

    @Override
    public String toString() {
        return "HandshakeStatusBean{sendTime=" + sendTime + ", completeTime=" + completeTiem + "}";
    }

    /**
     * Reads in the order writeToParcel writes: sendTime, then completeTiem.
     */
    protected HandshakeStatusBean(Parcel in) {
        sendTime = in.readLong();
        completeTiem = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sendTime);
        dest.writeLong(completeTiem);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HandshakeStatusBean> CREATOR = new Creator<HandshakeStatusBean>() {
        @Override
        public HandshakeStatusBean createFromParcel(Parcel in) {
            return new HandshakeStatusBean(in);
        }

        @Override
        public HandshakeStatusBean[] newArray(int size) {
            return new HandshakeStatusBean[size];
        }
    };
}
