/*
 * Runs the VPN diagnose check and turns its findings into the report's vpn entry. diagnose reads
 * the cached answer of /api/vpn/list, maps it to locations, pings them, and records per location
 * whether its first node answered. It also measures the TCP connect time to the node in use, and
 * the check passes only when at least one counted node answered. DiagnoseResultVpn carries these
 * findings; its errorBuilder is shared, with diagnose appending to it and collectionInfo writing
 * it into the report.
 */
package com.bytedance.topgo.base.diagnose;

import android.content.Context;

import com.bytedance.topgo.base.vpn.VpnManager;
import com.bytedance.topgo.bean.VpnInfoBean;
import com.bytedance.topgo.bean.VpnLocationBean;
import com.bytedance.topgo.network.BaseResponse;
import com.google.gson.reflect.TypeToken;
import com.sanqihuyu.corplink.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DiagnoseChecker;
import unnamed.DiagnoseExecutorKt;
import unnamed.DiagnoseParam;
import unnamed.ResponseCache;
import unnamed.DnsResolver;
import unnamed.Logger;
import unnamed.NetworkCheckUtil;
import unnamed.ServerLocationMapper;
import unnamed.VpnCompanion;

/**
 * The VPN check: the VPN locations of the last /api/vpn/list answer (as the app cached it), each
 * location's first node pinged, the tunnel's status and, while connected, the TCP connect time to
 * the node in use. It passes when a node answers.
 */
public class CheckVpnItem implements DiagnoseChecker {

    @Override
    public DiagnoseCheckType checkType() {
        return DiagnoseCheckType.VPN_CHECK;
    }

    @Override
    @SuppressWarnings("unchecked")
    public DiagnoseItemResult diagnose(Context ctx, DiagnoseParam param, VpnInfoBean currentVpnInfo, VpnManager vpnManager) {
        DiagnoseItemResult result = new DiagnoseItemResult(DiagnoseCheckType.VPN_CHECK);
        DiagnoseResultVpn vpn = new DiagnoseResultVpn();
        vpn.setVpnInfoBean(currentVpnInfo);
        vpn.setVpnStatus(CheckProxyItem.isVpnConnected(currentVpnInfo) ? "connected" : "disconnected");
        // The cache is keyed by the lowercase getStringMd5 value of the request path, so this key
        // has to match the one the response was stored under; a miss leaves cached null and the
        // check fails.
        String cacheKey = DnsResolver.getStringMd5("/api/vpn/list").toLowerCase(Locale.ROOT);
        BaseResponse<List<VpnLocationBean.VpnDotBean>> cached = (BaseResponse<List<VpnLocationBean.VpnDotBean>>)
                ResponseCache.companion.getHolder().getInstance().getFromCache(cacheKey,
                        new TypeToken<BaseResponse<List<? extends VpnLocationBean.VpnDotBean>>>() {
                        }.getType());
        boolean answered = false;
        // With no cached list or an empty one, nothing is pinged, answered stays false and the
        // location list stays null, so collectionInfo later notes that locations could not be got.
        if (cached != null && cached.getData() != null && !cached.getData().isEmpty()) {
            ServerLocationMapper.resolveDomains(cached.getData());
            List<VpnLocationBean> locations = ServerLocationMapper.toLocationBeans(cached.getData());
            vpn.setVpnLocationBeans(locations);
            // testOk is read below only after pingLocations has run over the same locations.
            DiagnoseExecutorKt.pingLocations(locations);
            for (VpnLocationBean location : locations) {
                // Auto locations and locations without nodes are not counted, and for the rest
                // only the first node decides. Example: A's first node ok and B's failed gives the
                // map {A=true, B=false} and answered true; a repeated name keeps the later value.
                if (location.isAuto || location.vpnDotBeans.isEmpty()) {
                    continue;
                }
                boolean ok = location.vpnDotBeans.get(0).testOk;
                vpn.getVpnServerMap().put(location.name, ok);
                answered |= ok;
            }
            if (!answered) {
                vpn.getErrorBuilder().append("No VPN node answered.\n");
            }
        }
        // The connect time is measured whenever a node is in use, whatever the ping outcome, and
        // it never changes pass or fail.
        VpnLocationBean current = currentVpnInfo == null ? null : currentVpnInfo.getLocation();
        if (current != null && current.currentDotBean != null) {
            VpnLocationBean.VpnDotBean dot = current.currentDotBean;
            vpn.setTelnet(NetworkCheckUtil.telnet(VpnLocationBean.getApiUrl(dot.getApiIp(), dot.apiPort)));
        }
        result.setInfo(vpn);
        result.setResult(answered ? DiagnoseResultType.ITEM_SUCCESS : DiagnoseResultType.ITEM_FAIL);
        result.setMsg(ctx.getString(answered ? R.string.diagnose_check_vpn_ok : R.string.diagnose_check_vpn_fail));
        return result;
    }

    /**
     * Findings of one VPN check, filled by diagnose and read by collectionInfo when the report is
     * built.
     */
    public static final class DiagnoseResultVpn implements IItemResult, Serializable {
        private static final String logTag;
        public static final VpnCompanion Companion;
        private Map<String, Boolean> vpnServerMap;
        private String vpnStatus;
        private String vpnLocalIp;
        private String telnet;
        private List<VpnLocationBean> vpnLocationBeans;
        private VpnInfoBean vpnInfoBean;
        private StringBuilder errorBuilder;

        static {
            logTag = "CheckVpnItem$DiagnoseResultVpn";
            Companion = new VpnCompanion();
        }

        /**
         * The map and builder start empty so diagnose can put and append without null checks; the
         * other fields stay null until set.
         */
        public DiagnoseResultVpn() {
            errorBuilder = new StringBuilder();
            vpnServerMap = new HashMap<>();
        }

        public final StringBuilder getErrorBuilder() {
            return this.errorBuilder;
        }

        public final String getTelnet() {
            return this.telnet;
        }

        public final VpnInfoBean getVpnInfoBean() {
            return this.vpnInfoBean;
        }

        public final List<VpnLocationBean> getVpnLocationBeans() {
            return this.vpnLocationBeans;
        }

        public final Map<String, Boolean> getVpnServerMap() {
            return this.vpnServerMap;
        }

        public final void setErrorBuilder(StringBuilder errorBuilder) {
            this.errorBuilder = errorBuilder;
        }

        public final void setTelnet(String telnet) {
            this.telnet = telnet;
        }

        public final void setVpnInfoBean(VpnInfoBean vpnInfoBean) {
            this.vpnInfoBean = vpnInfoBean;
        }

        public final void setVpnLocalIp(String vpnLocalIp) {
            this.vpnLocalIp = vpnLocalIp;
        }

        public final void setVpnLocationBeans(List<VpnLocationBean> vpnLocationBeans) {
            this.vpnLocationBeans = vpnLocationBeans;
        }

        public final void setVpnServerMap(Map<String, Boolean> vpnServerMap) {
            this.vpnServerMap = vpnServerMap;
        }

        public final void setVpnStatus(String vpnStatus) {
            this.vpnStatus = vpnStatus;
        }

        @Override  // com.bytedance.topgo.base.diagnose.IItemResult
        public JSONObject collectionInfo(Context ctx, DiagnoseItemResult itemResult, JSONArray resultTotalArr) {
            JSONObject vpnObject = new JSONObject();
            boolean found = false;
            int count = resultTotalArr.length();
            for(int index = 0; index < count; ++index) {
                JSONObject item = resultTotalArr.optJSONObject(index);
                if("vpn".equals(item.optString("type"))) {
                    vpnObject = item;
                    found = true;
                    break;
                }
            }
            // Any exception while filling the entry is logged and swallowed; the entry is returned
            // as far as it got, already appended to the array if it was new.
            try {
                if(!found) {
                    vpnObject = new JSONObject();
                    vpnObject.put("type", "vpn");
                    vpnObject.put("success", false);
                    resultTotalArr.put(vpnObject);
                }
                vpnObject.put("success", itemResult.getResult() == DiagnoseResultType.ITEM_SUCCESS);
                // Unlike the api entry, the vpn entry's info is replaced with a new object on
                // every call, so nothing from an earlier call survives in it.
                JSONObject infoObject = new JSONObject();
                vpnObject.put("info", infoObject);
                JSONArray dotArray = new JSONArray();
                infoObject.put("list", dotArray);
                if(this.vpnLocationBeans != null && !this.vpnLocationBeans.isEmpty()) {
                    // id of the node currently in use and its measured delay
                    int currentDotId = -1;
                    long currentDelay = 0L;
                    // currentDelay is the delay of the dot whose id matches the node in use: a
                    // current id 7 with delay 35 gives "http":"35ms", an id found in no location
                    // gives "0ms", and if several dots share the id the last one wins.
                    for(VpnLocationBean locationBean : this.vpnLocationBeans) {
                        VpnInfoBean infoBean = this.vpnInfoBean;
                        if(infoBean != null) {
                            VpnLocationBean currentLocation = infoBean.getLocation();
                            if(currentLocation != null) {
                                VpnLocationBean.VpnDotBean currentDot = currentLocation.currentDotBean;
                                if(currentDot != null) {
                                    currentDotId = currentDot.id;
                                }
                            }
                        }
                        for(VpnLocationBean.VpnDotBean dotBean : locationBean.vpnDotBeans) {
                            JSONObject dotObject = new JSONObject();
                            dotArray.put(dotObject);
                            dotObject.put("id", dotBean.id);
                            dotObject.put("name", dotBean.name);
                            // Every node of every location, auto ones included, is listed with its
                            // delay as text, so 35 becomes "35ms".
                            dotObject.put("delay", dotBean.delay + "ms");
                            if(dotBean.id == currentDotId) {
                                currentDelay = dotBean.delay;
                            }
                        }
                    }
                    // status, mode, server, http and telnet are written only when the location
                    // list is non-empty; mode, server and telnet also need the VPN info.
                    infoObject.put("status", this.vpnStatus);
                    VpnInfoBean infoBean = this.vpnInfoBean;
                    if(infoBean != null) {
                        infoObject.put("mode", infoBean.getMode().getName());
                        VpnLocationBean location = infoBean.getLocation();
                        infoObject.put("server", location != null ? location.name : null);
                        if(location != null && location.currentDotBean != null) {
                            infoObject.put("http", currentDelay + "ms");
                        }

                        infoObject.put("telnet", this.telnet + "ms");
                    }
                }
                else {
                    // This line is added to whatever diagnose already put in the builder.
                    this.errorBuilder.append("Unable to get VPN Locations.\n");
                }

                // error appears only if diagnose or this method added text, such as "No VPN node
                // answered."
                if(this.errorBuilder.length() > 0) {
                    infoObject.put("error", this.errorBuilder.toString());
                }
            }
            catch(Exception exception) {
                Logger.error(logTag, "failed to new jsonobject", exception);
            }

            return vpnObject;
        }
    }
}
