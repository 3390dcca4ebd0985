/*
 * Fetches the VPN configuration for a connection from the server, trying one dot at a time.
 * getVpnConfigParams (first connect) and getVpnConfigParams4ReConnect reset the stop flag and load
 * the stored OTP time difference into HomeViewModel. Both then call getVpnConfigDetail, which
 * picks dots through getTryVpnDot and sends a VpnConfigModel request for each, storing a
 * successful result in the VpnInfoBean's entity. getTryVpnDot increments tryCount on every dot it
 * returns, and its filters reject dots already tried, so repeated calls move through the list.
 * stopTryVpnDot raises a flag checked before each new dot, and ConfigParams carries the result
 * across processes.
 */
package com.bytedance.topgo.base.vpn;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bytedance.topgo.bean.AppInfoBean;
import com.bytedance.topgo.bean.VpnInfoBean;
import com.bytedance.topgo.bean.VpnLocationBean;
import com.bytedance.topgo.viewmodel.HomeViewModel;
import com.tencent.mmkv.MMKV;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Logger;

public class ServerOperator {
    /**
     * Fallback range that getDnatVip returns when DNAT data is present but gives no usable vip.
     */
    private static final String DEFAULT_VIPS = "30.100.0.0/14";
    private static String logTag = "ServerOperator";

    /**
     * code and message hold the outcome of the most recent config request, or the no-dot status;
     * code starts at -1 before any request.
     */
    protected String message;
    protected int code = -1;

    /**
     * Checked only at the top of each dot iteration, so a request already in flight, and its
     * retries, still run to completion.
     */
    private boolean isStop = false;

    private LocalOperator localOperator = new LocalOperator();

    /**
     * Get the VPN configuration details (local address, server keys...) from server.
     * Up to 3 dots are tried. For each dot the request is repeated up to 3 times with fresh
     * local params while the server answers 1010.
     */
    private ConfigParams getVpnConfigDetail(VpnInfoBean vpnInfo, LocalOperator.LocalParams reconnectLocalParams) {
        // A reconnect keeps the earlier local params, including their key, and refreshes only DNS
        // and port; a first connect builds entirely new params for the mode.
        LocalOperator.LocalParams localParams = reconnectLocalParams;

        if (localParams != null) {
            localParams.localDns = localOperator.getLocalDns();
            localParams.localPort = localOperator.getLocalPort();
        } else {
            localParams = localOperator.getLocalParams(vpnInfo.getMode());
        }

        ConfigParams configDetail = null;
        for (int i = 0; i < 3; ++i) {
            if (isStop) {
                break;
            }

            // Each call marks the returned dot as tried, so this loop makes at most 3 dots' worth
            // of attempts, and it stops early when none are left.
            VpnLocationBean.VpnDotBean dotBean = getTryVpnDot(vpnInfo, reconnectLocalParams != null);
            if (dotBean == null) {
                //First connection, all hosts have been tried, notify the user to change the lines
                if (i == 0 && "Auto".equals(vpnInfo.getLocation().name)) {
                    // Set only on the first pass for an Auto location; on later passes code and
                    // message keep the values from the last request.
                    ConnStatus connStatus = ConnStatus.ConfigNoDotSupport;
                    code = connStatus.getCode();
                    message = connStatus.getMsg();
                }
                break;
            }

            // This flag means "location is not Auto" and is what the server receives as the
            // reconnect parameter; it is unrelated to whether reconnectLocalParams was given.
            boolean reConnect = vpnInfo.getLocation().isAuto == false;
            int certExpirationCode = 1010;
            for (int retry = 0; retry < 3; retry++) { //Retried up to 3 times with fresh local params.
                VpnConfigModel model = new VpnConfigModel();
                // A dot timeout of zero or less falls back to 12 seconds; for example, timeout 0
                // gives 12 and timeout 5 gives 5.
                int timeoutSecond = (dotBean.timeout > 0 ? dotBean.timeout : 12);
                String configIp = dotBean.getApiIp();
                // The request goes to vpnIp instead of the API IP only when the location is not
                // Auto, vpnIp is non-empty, and the dot's routing policy is an operator policy of
                // type 1.
                if (!TextUtils.isEmpty(dotBean.vpnIp) && reConnect) {
                    VpnLocationBean.IPDelayRoutingPolicy policy = dotBean.ipDelayRoutingPolicy;
                    if (policy != null && policy.isOperator && policy.policyType == 1) {
                        configIp = dotBean.vpnIp;
                    }
                }
                // The request parameters are positional: mode, dot id, local public key, target
                // IP, API port, export id, sign token from the entity's current params, and the
                // reconnect flag.
                configDetail = model.params(new String[]{
                        "" + vpnInfo.getMode().getMode(),
                        "" + dotBean.id,
                        localParams.localPublicKey,
                        configIp,
                        "" + dotBean.apiPort,
                        "" + vpnInfo.getExportId(),
                        vpnInfo.getEntity().getParams().signToken,
                        String.valueOf(reConnect)}).executeSync(timeoutSecond);

                code = model.code;
                message = model.message;
                // Only a null result with code 1010 triggers a retry with refreshed local params;
                // success or any other failure ends the retries, so each dot gets at most 3
                // requests and the whole call at most 9.
                if (configDetail == null && certExpirationCode == model.getCode()) {
                    // On reconnect the key pair is kept and only DNS and port change; on a first
                    // connect the whole local params, including the key, are regenerated.
                    if (reconnectLocalParams != null) {
                        localParams.localDns = localOperator.getLocalDns();
                        localParams.localPort = localOperator.getLocalPort();
                    } else {
                        localParams = localOperator.getLocalParams(vpnInfo.getMode());
                    }
                } else {
                    break;
                }
            }

            // Success ends the dot loop; otherwise the next pass asks getTryVpnDot for another
            // untried dot.
            if (configDetail != null) {
                break;
            }
        }

        if (configDetail == null) {
            return null;
        }

        // Attaching the params used by the successful request lets a later reconnect reuse them
        // from the entity.
        configDetail.localParams = localParams;
        Logger.info(logTag, " (wg0) [+] localParams = " + configDetail.localParams);
        Logger.info(logTag, " (wg0) [+] localAddr = " + configDetail.localAddr);
        Logger.info(logTag, " (wg0) [+] svrPublicKey = " + configDetail.svrPublicKey);
        // The raw value is logged only when it is empty; any non-empty key is masked as "***".
        Logger.info(logTag, " (wg0) [+] svrPresharedKey = "
                + (TextUtils.isEmpty(configDetail.svrPresharedKey) ? configDetail.svrPresharedKey : "***"));
        if (vpnInfo.getApps() != null) {
            for (AppInfoBean app : vpnInfo.getApps()) {
                Logger.info(logTag, " (wg0) [+] app = " + app.getAppName() + ", " + app.getPackageName());
            }
        }
        return configDetail;
    }

    /**
     * Return the next dot that can be tried, or null if there is none.
     */
    public VpnLocationBean.VpnDotBean getTryVpnDot(VpnInfoBean vpnInfo, boolean reConnect) {
        // The mode value is compared against each dot's supported mode in the multi-dot branch
        // below.
        int mode = vpnInfo.getMode().getMode();
        VpnLocationBean locWrap = vpnInfo.getLocation();

        VpnLocationBean.VpnDotBean currentDot = null;
        List<VpnLocationBean.VpnDotBean> vpnDotBeans = locWrap.vpnDotBeans;
        // With a single dot, mode compatibility and reconnect support are not checked; the dot is
        // only excluded under an Auto location when needExclude is true.
        if (vpnDotBeans.size() == 1) { //Only one dot: use it unless it is excluded or already tried
            VpnLocationBean.VpnDotBean dotBean = vpnDotBeans.get(0);
            if (!"Auto".equals(locWrap.name) || !dotBean.needExclude()) {
                if (dotBean.tryCount < 1) {
                    currentDot = dotBean;
                }
            }
        } else { //Find the fastest untried dot, a dot that failed the test is only a fallback
            VpnLocationBean.VpnDotBean currentAvailableDot = null;
            for (VpnLocationBean.VpnDotBean dotBean : vpnDotBeans) {
                if ("Auto".equals(locWrap.name) && dotBean.needExclude()) {
                    continue;
                } else if (VpnLocationBean.VpnDotBean.MODE_SUPPORT_FULL == dotBean.mode && VpnInfoBean.VpnMode.SPLIT.getMode() == mode) {
                    continue;
                } else if (VpnLocationBean.VpnDotBean.MODE_SUPPORT_SPLIT == dotBean.mode && VpnInfoBean.VpnMode.FULL.getMode() == mode) {
                    continue;
                } else if (dotBean.tryCount >= 1) {
                    continue;
                } else if (reConnect && !dotBean.supportReconnect()) {
                    Logger.info(logTag, "getTryVpnDot supportReconnect =" + dotBean.supportReconnect());
                    continue;
                }

                // A dot that was tested and failed gets delay Integer.MAX_VALUE, so any dot with a
                // real delay beats it in the comparison below.
                boolean testFailed = dotBean.hastest && !dotBean.testOk;
                if (testFailed) {
                    //For ip status failure
                    dotBean.delay = Integer.MAX_VALUE;
                }

                // Only the first failed dot becomes the fallback; a later failed dot enters the
                // delay comparison and wins only if nothing is chosen yet. For example, dots A
                // (delay 80), B (failed), C (delay 40) give fallback B, choose A and then C, and
                // return C.
                if (testFailed && currentAvailableDot == null) {
                    currentAvailableDot = dotBean;
                } else if (currentDot == null || dotBean.delay < currentDot.delay) {
                    currentDot = dotBean;
                }
            }

            if (currentDot == null) {
                currentDot = currentAvailableDot;
            }
        }

        // Counting the try here means the filters above reject this dot on every later call.
        if (currentDot != null) {
            currentDot.tryCount++;
        }
        // Updated even when null, so currentDotBean always reflects the latest pick;
        // TunOperator.logEvent reads its id.
        locWrap.currentDotBean = currentDot;
        Logger.info(logTag, "current dot = " + locWrap.currentDotBean + ", reConnect = " + reConnect);
        return currentDot;
    }

    /**
     * first connect
     * @param vpnInfoBean this instance will been changed!
     */
    public ConfigParams getVpnConfigParams(VpnInfoBean vpnInfoBean) {
        // Clears any earlier stopTryVpnDot so a new connection attempt can try dots again.
        isStop = false;
        long diffTime= MMKV.mmkvWithID("multi_process_kv").decodeLong("otp_time_diff");
        HomeViewModel.timeDiff = diffTime;
        Logger.info(logTag, "otpTimeDiff = " + diffTime);
        Logger.info(logTag, " (wg0) [+] locWrap = " + vpnInfoBean.getLocation());
        Logger.info(logTag, " (wg0) [+] mode = " + vpnInfoBean.getMode());
        ConfigParams configParams = this.getVpnConfigDetail(vpnInfoBean, null);
        if (configParams != null) {
            // The entity is updated only on success; after a failure it keeps its previous params.
            vpnInfoBean.getEntity().setParams(configParams);
        }
        return configParams;
    }

    /**
     * re connect
     * @param vpnInfoBean this instance will been changed!
     */
    public ConfigParams getVpnConfigParams4ReConnect(VpnInfoBean vpnInfoBean) {
        isStop = false;
        long diffTime= MMKV.mmkvWithID("multi_process_kv").decodeLong("otp_time_diff");
        HomeViewModel.timeDiff = diffTime;
        Logger.info(logTag, "otpTimeDiff = " + diffTime);
        Logger.info(logTag, " (wg0) [+] reconnect locWrap = " + vpnInfoBean.getLocation());
        Logger.info(logTag, " (wg0) [+] reconnect mode = " + vpnInfoBean.getMode());
        // Requires the entity to already hold params from an earlier connection, since their
        // localParams are dereferenced to refresh DNS and port.
        ConfigParams configParams = getVpnConfigDetail(vpnInfoBean, vpnInfoBean.getEntity().getParams().localParams);
        if (configParams != null) {
            vpnInfoBean.getEntity().setParams(configParams);
        }
        return configParams;
    }

    /**
     *  Don't try dots anymore
     */
    public void stopTryVpnDot() {
        // Takes effect at the start of the next dot iteration in getVpnConfigDetail, not inside a
        // running request.
        isStop = true;
        Logger.info(logTag, " (wg0) [+] stopTryVpnDot");
    }

    /**
     * Config values returned by the server for one connection, plus the local params used to
     * obtain them.
     */
    public static class ConfigParams implements Parcelable, Serializable {
        /**
         * The lists start empty so a default-built instance never has null lists; the Parcel
         * constructor does not run this one, so its route lists stay null.
         */
        public ConfigParams() {
            dnsList = new ArrayList<>();
            routeFullList = new ArrayList<>();
            routeSplitList = new ArrayList<>();
            routeSplitListV6 = new ArrayList<>();
            routeFullListV6 = new ArrayList<>();
        }

        public LocalOperator.LocalParams localParams;
        public String localAddr;
        public String localAddrV6;
        public String svrPublicKey;
        public String svrPresharedKey;
        public int localPrefix;
        public int mtu;
        public String dns; //master dns
        public String dnsBackup; //backup dns
        public List<String> dnsList;
        public List<String> routeFullList;
        public List<String> routeSplitList;
        public List<String> routeSplitListV6;
        public List<String> routeFullListV6;
        public String searchDomain;
        public String wgIdentifierVer;

        public String dynamicDomainSplit;
        public String dynamicDomainSplitWildcard;
        public String dynamicDomainSplitV6;
        public String dynamicSuffixWildcardDomain;
        public String dynamicDomain;
        public String centralDns;
        public String ipNats;

        public String signToken;

        public String getDnatVip() {
            if (!TextUtils.isEmpty(centralDns) || !TextUtils.isEmpty(dynamicDomain) || !TextUtils.isEmpty(ipNats)) {
                try {
                    String vip = null;
                    if (!TextUtils.isEmpty(centralDns)) {
                        JSONObject dnatJsonObject  = new JSONObject(centralDns);
                        vip = dnatJsonObject.optString("vip");
                    }
                    return TextUtils.isEmpty(vip) ? DEFAULT_VIPS : vip;
                } catch (Exception e) {
                    e.printStackTrace();
                    return DEFAULT_VIPS;
                }
            }
            return "";
        }

        /**
         * Flattens the "ips" arrays of every object in the ipNats JSON array; for example,
         * [{"ips":["a","b"]},{"ips":["c"]}] gives [a, b, c]. A parse error keeps the IPs collected
         * before it.
         */
        public List<String> getIpNats() {
            List<String> ips = new ArrayList<>();
            if (!TextUtils.isEmpty(ipNats)) {
                try {
                    JSONArray nat64Array = new JSONArray(ipNats);
                    for (int i = 0; i < nat64Array.length(); i++) {
                        JSONObject nat64Object = nat64Array.getJSONObject(i);
                        JSONArray ipNsArray = nat64Object.optJSONArray("ips");
                        if (ipNsArray != null && ipNsArray.length() > 0) {
                            for (int j = 0; j < ipNsArray.length(); j++) {
                                ips.add(ipNsArray.getString(j));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return ips;
        }

        @Override
        public String toString() {
            return "ConfigParams{" +
                    "localParams=" + localParams +
                    ", localAddr='" + localAddr + '\'' +
                    ", localAddrV6='" + localAddrV6 + '\'' +
                    ", svrPublicKey='" + svrPublicKey + '\'' +
                    ", svrPresharedKey='" + svrPresharedKey + '\'' +
                    ", localPrefix=" + localPrefix +
                    ", mtu=" + mtu +
                    ", dns='" + dns + '\'' +
                    ", dnsBackup='" + dnsBackup + '\'' +
                    ", dnsList=" + dnsList +
                    ", routeFullList=" + routeFullList +
                    ", routeSplitList=" + routeSplitList +
                    ", routeSplitListV6=" + routeSplitListV6 +
                    ", routeFullListV6=" + routeFullListV6 +
                    ", searchDomain='" + searchDomain + '\'' +
                    ", wgIdentifierVer='" + wgIdentifierVer + '\'' +
                    ", dynamicDomainSplit='" + dynamicDomainSplit + '\'' +
                    ", dynamicDomainSplitWildcard='" + dynamicDomainSplitWildcard + '\'' +
                    ", dynamicDomainSplitV6='" + dynamicDomainSplitV6 + '\'' +
                    ", dynamicSuffixWildcardDomain='" + dynamicSuffixWildcardDomain + '\'' +
                    ", dynamicDomain='" + dynamicDomain + '\'' +
                    ", centralDns='" + centralDns + '\'' +
                    ", ipNats='" + ipNats + '\'' +
                    ", signToken='" + signToken + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only local params, addresses, keys, prefix, MTU, DNS fields, search domain,
            // identifier version and sign token are written; route lists and the dynamic-domain,
            // centralDns and ipNats fields are not. The write order must match the read order in
            // the Parcel constructor.
            dest.writeParcelable(this.localParams, flags);
            dest.writeString(this.localAddr);
            dest.writeString(this.localAddrV6);
            dest.writeString(this.svrPublicKey);
            dest.writeString(this.svrPresharedKey);
            dest.writeInt(this.localPrefix);
            dest.writeInt(this.mtu);
            dest.writeString(this.dns);
            dest.writeString(this.dnsBackup);
            dest.writeStringList(this.dnsList);
            dest.writeString(this.searchDomain);
            dest.writeString(this.wgIdentifierVer);
            dest.writeString(this.signToken);
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; any mismatch would shift
         * every later value.
         */
        public ConfigParams(Parcel in) {
            this.localParams = in.readParcelable(LocalOperator.LocalParams.class.getClassLoader());
            this.localAddr = in.readString();
            this.localAddrV6 = in.readString();
            this.svrPublicKey = in.readString();
            this.svrPresharedKey = in.readString();
            this.localPrefix = in.readInt();
            this.mtu = in.readInt();
            this.dns = in.readString();
            this.dnsBackup = in.readString();
            this.dnsList = in.createStringArrayList();
            this.searchDomain = in.readString();
            this.wgIdentifierVer = in.readString();
            this.signToken = in.readString();
        }

        public static final Parcelable.Creator<ConfigParams> CREATOR = new Parcelable.Creator<ConfigParams>() {
            @Override
            public ConfigParams createFromParcel(Parcel source) {
                return new ConfigParams(source);
            }

            @Override
            public ConfigParams[] newArray(int size) {
                return new ConfigParams[size];
            }
        };
    }
}
