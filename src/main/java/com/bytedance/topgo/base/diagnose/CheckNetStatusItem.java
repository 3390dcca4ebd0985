package com.bytedance.topgo.base.diagnose;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.bytedance.topgo.base.vpn.VpnManager;
import com.bytedance.topgo.bean.VpnInfoBean;
import com.sanqihuyu.corplink.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DiagnoseChecker;
import unnamed.DiagnoseParam;
import unnamed.Logger;
import unnamed.NetworkCheckUtil;

/**
 * The network check: the kind of the active network (Wi-Fi with its frequency, a mobile
 * generation, VPN or other) and its route table. It passes while a network is connected.
 */
public class CheckNetStatusItem implements DiagnoseChecker {

    @Override
    public DiagnoseCheckType checkType() {
        return DiagnoseCheckType.NET_CHECK;
    }

    @Override
    public DiagnoseItemResult diagnose(Context ctx, DiagnoseParam param, VpnInfoBean currentVpnInfo, VpnManager vpnManager) {
        DiagnoseItemResult result = new DiagnoseItemResult(DiagnoseCheckType.NET_CHECK);
        DiagnoseResultNet net = new DiagnoseResultNet();
        net.setBean(currentVpnInfo);
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager == null ? null : manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        if (capabilities == null) {
            net.setType(DiagnoseResultNet.TYPE_DISCONNECT);
            net.setTypeName(DiagnoseResultNet.NETWORK_TYPE_DISCONNECT);
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            net.setType(DiagnoseResultNet.TYPE_WIFI);
            net.setTypeName(DiagnoseResultNet.NETWORK_TYPE_WIFI);
            WifiInfo wifiInfo = ((WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            net.setWifiFrenquency(wifiInfo == null ? 0 : wifiInfo.getFrequency());
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            int mobileType = net.getMobileType(ctx);
            net.setType(mobileType);
            net.setTypeName(net.getMobileTypeName(mobileType));
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            net.setType(DiagnoseResultNet.TYPE_VPN);
            net.setTypeName(DiagnoseResultNet.NETWORK_TYPE_VPN);
        } else {
            net.setType(DiagnoseResultNet.TYPE_OTHER);
            net.setTypeName(DiagnoseResultNet.NETWORK_TYPE_OTHER);
        }
        LinkProperties properties = network == null ? null : manager.getLinkProperties(network);
        if (properties != null) {
            StringBuilder routes = new StringBuilder();
            for (RouteInfo route : properties.getRoutes()) {
                routes.append(route).append('\n');
            }
            net.ipRoute = routes.toString();
        }
        result.setInfo(net);
        if (net.getType() == DiagnoseResultNet.TYPE_DISCONNECT) {
            result.setResult(DiagnoseResultType.ITEM_FAIL);
            result.setMsg(ctx.getString(R.string.diagnose_check_net_fail));
        } else {
            result.setResult(DiagnoseResultType.ITEM_SUCCESS);
            result.setMsg(ctx.getString(R.string.diagnose_check_net_ok, net.getTypeName()));
        }
        return result;
    }

    /**
     * 检测网络详情
     */
    public static final class DiagnoseResultNet implements Serializable, IItemResult {
        /**
         * The mobile values match what getMobileType returns (2, 4-7) and what getMobileTypeName
         * accepts. TYPE_VPN is 0, so a type that was never set reads as VPN.
         */
        public static final int TYPE_DISCONNECT = -1;
        public static final int TYPE_MOBILE = 2;
        public static final int TYPE_MOBILE_2G = 4;
        public static final int TYPE_MOBILE_3G = 5;
        public static final int TYPE_MOBILE_4G = 6;
        public static final int TYPE_MOBILE_5G = 7;
        public static final int TYPE_OTHER = 3;
        public static final int TYPE_VPN = 0;
        public static final int TYPE_WIFI = 1;
        private static final String NETWORK_TYPE_DISCONNECT = "DISCONNECTED";
        private static final String NETWORK_TYPE_VPN = "VPN";
        private static final String NETWORK_TYPE_WIFI = "Wi-Fi";
        private static final String NETWORK_TYPE_MOBILE = "MOBILE";
        private static final String NETWORK_TYPE_MOBILE_5G = "5G";
        private static final String NETWORK_TYPE_MOBILE_4G = "4G";
        private static final String NETWORK_TYPE_MOBILE_3G = "3G";
        private static final String NETWORK_TYPE_MOBILE_2G = "2G";
        private static final String NETWORK_TYPE_OTHER = "OTHER";
        public String ipRoute;
        private VpnInfoBean bean;
        private Map<String, String> proxyMap;
        private int type;
        private String typeName;
        /**
         * Frequency in MHz. collectionInfo turns it into a channel, and 0 or any unlisted value
         * reports channel -1.
         */
        private int wifiFrenquency;
        private static final String logTag;

        public DiagnoseResultNet() {
            this.proxyMap = new HashMap<>();
        }

        public VpnInfoBean getBean() {
            return this.bean;
        }

        public int getType() {
            return this.type;
        }

        public int getWifiFrenquency() {
            return this.wifiFrenquency;
        }


        public void setType(int type) {
            this.type = type;
        }

        public void setWifiFrenquency(int wifiFrenquency) {
            this.wifiFrenquency = wifiFrenquency;
        }

        @Override
        public String toString() {
            return "DiagnoseResultNet{type=" + this.type + ", typeName='" + this.typeName + "'}";
        }

        @Override
        public JSONObject collectionInfo(Context ctx, DiagnoseItemResult itemResult, JSONArray resultTotalArr) {
            NetworkCheckUtil.fillProxyMap(this.proxyMap);
            NetworkCheckUtil.getPacFile(ctx);
            JSONObject networkObject = null;
            boolean found = false;
            int length = resultTotalArr.length();
            int index = 0;
            while (index < length) {
                JSONObject candidate = resultTotalArr.optJSONObject(index);
                if ("network".equals(candidate.optString("type"))) {
                    found = true;
                    networkObject = candidate;
                    break;
                }

                ++index;
            }

            try {
                // The new entry joins the shared array before it is filled, so a later failure still
                // leaves it in place.
                if (!found) {
                    networkObject = new JSONObject();
                    networkObject.put("type", "network");
                    networkObject.put("success", false);
                    resultTotalArr.put(networkObject);
                }

                networkObject.put("success", itemResult.getResult() == DiagnoseResultType.ITEM_SUCCESS);
                JSONObject infoObject = new JSONObject();
                networkObject.put("info", infoObject);
                infoObject.put("type", this.typeName);
                infoObject.put("online", NetworkCheckUtil.isOnline(ctx));
                JSONArray ipArray = new JSONArray();
                infoObject.put("ip", ipArray);
                for (String ip : NetworkCheckUtil.getIpList(ctx)) {
                    ipArray.put(ip);
                }

                JSONArray dnsArray = new JSONArray();
                infoObject.put("dns", dnsArray);
                for (String dns : NetworkCheckUtil.getDnsList(ctx)) {
                    dnsArray.put(dns);
                }

                // A null value removes the key, so the output has no "restricted" field.
                infoObject.put("restricted", (Object)null);
                JSONObject wifiObject = new JSONObject();
                infoObject.put("wifi", wifiObject);
                // Android reports a UTF-8 SSID in quotes, so a quoted "Office" becomes Office. An
                // unavailable SSID comes back containing "unknown ssid" and is reported as "Unknown
                // WI-FI", as are null and empty ones.
                WifiInfo connectionInfo = ((WifiManager)ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                String ssid = connectionInfo != null ? connectionInfo.getSSID() : null;
                if (ssid != null) {
                    ssid = ssid.replace("\"", "");
                }
                if (ssid == null || ssid.toLowerCase().contains("unknown ssid") || "".equals(ssid)) {
                    ssid = "Unknown WI-FI";
                }

                wifiObject.put("ssid", ssid);
                // The BSSID gets the same quote stripping and the same "Unknown WI-FI" fallback.
                connectionInfo = ((WifiManager)ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                String bssid = connectionInfo != null ? connectionInfo.getBSSID() : null;
                if (bssid != null) {
                    bssid = bssid.replace("\"", "");
                }
                if (bssid == null || bssid.toLowerCase().contains("unknown ssid") || "".equals(bssid)) {
                    bssid = "Unknown WI-FI";
                }

                wifiObject.put("bssid", bssid);
                // map the frequency in MHz to its Wi-Fi channel number
                int channel;
                // 2.4 GHz channels are 5 MHz apart: channel = (MHz - 2407) / 5, so 2437 gives 6. 2484
                // is the lone exception and maps to 14.
                switch(this.wifiFrenquency) {
                    case 2412:
                        channel = 1;
                        break;
                    case 2417:
                        channel = 2;
                        break;
                    case 2422:
                        channel = 3;
                        break;
                    case 2427:
                        channel = 4;
                        break;
                    case 2432:
                        channel = 5;
                        break;
                    case 2437:
                        channel = 6;
                        break;
                    case 2442:
                        channel = 7;
                        break;
                    case 2447:
                        channel = 8;
                        break;
                    case 2452:
                        channel = 9;
                        break;
                    case 2457:
                        channel = 10;
                        break;
                    case 2462:
                        channel = 11;
                        break;
                    case 2467:
                        channel = 12;
                        break;
                    case 2472:
                        channel = 13;
                        break;
                    case 2484:
                        channel = 14;
                        break;
                    default:
                        // Lower 5 GHz band: channel = (MHz - 5000) / 5, so 5180 gives 36 and 5320
                        // gives 64.
                        switch(this.wifiFrenquency) {
                            case 5180:
                                channel = 36;
                                break;
                            case 5190:
                                channel = 38;
                                break;
                            case 5200:
                                channel = 40;
                                break;
                            case 5210:
                                channel = 42;
                                break;
                            case 5220:
                                channel = 44;
                                break;
                            case 5230:
                                channel = 46;
                                break;
                            case 5240:
                                channel = 48;
                                break;
                            case 5260:
                                channel = 52;
                                break;
                            case 5280:
                                channel = 56;
                                break;
                            case 5300:
                                channel = 60;
                                break;
                            case 5320:
                                channel = 64;
                                break;
                            default:
                                // The upper 5 GHz band uses the same formula, so 5745 gives 149. Any
                                // other frequency gives -1.
                                switch(this.wifiFrenquency) {
                                    case 5745:
                                        channel = 149;
                                        break;
                                    case 5765:
                                        channel = 153;
                                        break;
                                    case 5785:
                                        channel = 157;
                                        break;
                                    case 5805:
                                        channel = 161;
                                        break;
                                    case 5825:
                                        channel = 165;
                                        break;
                                    default:
                                        channel = -1;
                                }
                        }
                }


                wifiObject.put("channel", channel);
                // A null route table removes the key rather than writing null.
                infoObject.put("route_table", this.ipRoute);
                return networkObject;
            } catch (Exception e) {
                Logger.error(logTag, "failed to new jsonobject", e);
            }

            return networkObject;
        }

        /**
         * Maps TelephonyManager network codes to the TYPE_MOBILE_* values. GPRS, EDGE, CDMA, 1xRTT,
         * iDEN and GSM are 2G. UMTS, EVDO, the HSPA variants, eHRPD and TD-SCDMA are 3G. LTE and IWLAN
         * are 4G, and NR is 5G. Unknown or newer codes fall back to TYPE_MOBILE.
         */
        public int getMobileType(Context context) {
            switch(((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return TYPE_MOBILE_2G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return TYPE_MOBILE_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return TYPE_MOBILE_4G;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return TYPE_MOBILE_5G;
                default:
                    return TYPE_MOBILE;
            }
        }

        /**
         * Turns a getMobileType result into its label. Any other value, including TYPE_WIFI, yields
         * "MOBILE".
         */
        public String getMobileTypeName(int mobileType) {
            String name;
            switch(mobileType) {
                case TYPE_MOBILE:
                    name = "MOBILE";
                    break;
                case TYPE_MOBILE_2G:
                    name = "2G";
                    break;
                case TYPE_MOBILE_3G:
                    name = "3G";
                    break;
                case TYPE_MOBILE_4G:
                    name = "4G";
                    break;
                case TYPE_MOBILE_5G:
                    name = "5G";
                    break;
                default:
                    name = "MOBILE";
            }

            return name;
        }

        public void setBean(VpnInfoBean bean) {
            this.bean = bean;
        }

        public String getTypeName() {
            return this.typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        static {
            logTag = "CheckNetStatusItem$DiagnoseResultNet";
        }

    }
}
