/*
 * Supplies the local values a tunnel needs: a fixed DNS server, a random port and a random Base64
 * key. getLocalParams bundles them into a LocalParams, which can cross a Parcel or be serialized.
 * One SecureRandom per instance feeds both the port and the key, and each getLocalParams call
 * draws new values.
 */
package com.bytedance.topgo.base.vpn;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.bytedance.topgo.bean.VpnInfoBean;

import java.io.Serializable;
import java.security.SecureRandom;

/**
 * The local side of a tunnel: a fresh key for each first connect, the tunnel's DNS and a local
 * port. The public key is what /vpn/conn sends as "public_key".
 */
public class LocalOperator {
    private static final String DEFAULT_DNS = "114.114.114.114";
    private final SecureRandom random = new SecureRandom();

    public String getLocalDns() {
        return DEFAULT_DNS;
    }

    /** A free-looking port in the dynamic range. */
    public int getLocalPort() {
        // nextInt(16383) gives 0 to 16382, so ports run from 49152 to 65534; 65535 is never
        // picked.
        return 49152 + random.nextInt(16383);
    }

    public LocalParams getLocalParams(VpnInfoBean.VpnMode mode) {
        byte[] key = new byte[32];
        random.nextBytes(key);
        LocalParams params = new LocalParams();
        params.localDns = getLocalDns();
        params.localPort = getLocalPort();
        // 32 random bytes encode to 44 characters, and NO_WRAP keeps line breaks out of the key.
        params.localPublicKey = Base64.encodeToString(key, Base64.NO_WRAP);
        return params;
    }

    public static class LocalParams implements Parcelable, Serializable {
        public String localDns;
        public int localPort;
        public String localPublicKey;

        public LocalParams() {
        }

        /**
         * Reads the fields in the order writeToParcel writes them; changing one order without the
         * other mixes up the fields.
         */
        protected LocalParams(Parcel in) {
            localDns = in.readString();
            localPort = in.readInt();
            localPublicKey = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(localDns);
            dest.writeInt(localPort);
            dest.writeString(localPublicKey);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "LocalParams{localDns='" + localDns + "', localPort=" + localPort
                    + ", localPublicKey='" + localPublicKey + "'}";
        }

        public static final Creator<LocalParams> CREATOR = new Creator<LocalParams>() {
            @Override
            public LocalParams createFromParcel(Parcel in) {
                return new LocalParams(in);
            }

            @Override
            public LocalParams[] newArray(int size) {
                return new LocalParams[size];
            }
        };
    }
}
