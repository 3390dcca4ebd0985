/*
 * Runs the proxy check and turns its outcome into JSON. diagnose decides pass or fail and keeps
 * the other-VPN flag in a DiagnoseResultProxy, which it attaches as the result's info. Later,
 * collectionInfo writes that object into the "proxy" entry of the shared result array. It re-reads
 * the proxy settings at that point instead of reusing what diagnose saw, and its "enable" test
 * differs from the one diagnose uses.
 */
package com.bytedance.topgo.base.diagnose;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.topgo.base.vpn.ConnStatus;
import com.bytedance.topgo.base.vpn.VpnManager;
import com.bytedance.topgo.bean.VpnInfoBean;
import com.sanqihuyu.corplink.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.DiagnoseChecker;
import unnamed.DiagnoseParam;
import unnamed.Logger;
import unnamed.NetworkCheckUtil;
import unnamed.NetworkStatusUtil;
import unnamed.ProxyCompanion;

/**
 * The proxy check: it fails while a system proxy (host or PAC file) is set, or while another VPN
 * than this app's is on, as either can keep traffic away from this app's tunnel.
 */
public class CheckProxyItem implements DiagnoseChecker {

    @Override
    public DiagnoseCheckType checkType() {
        return DiagnoseCheckType.PROXY_CHECK;
    }

    /** Whether this app's own tunnel is up (then an active VPN transport is its own). */
    public static boolean isVpnConnected(VpnInfoBean vpnInfo) {
        // A null bean or a null entity counts as not connected, so the check then treats any
        // active VPN transport as another app's.
        return vpnInfo != null && vpnInfo.getEntity() != null && vpnInfo.getEntity().getStatus() == ConnStatus.ConnStatusSuccess;
    }

    @Override
    public DiagnoseItemResult diagnose(Context ctx, DiagnoseParam param, VpnInfoBean currentVpnInfo, VpnManager vpnManager) {
        DiagnoseItemResult result = new DiagnoseItemResult(DiagnoseCheckType.PROXY_CHECK);
        DiagnoseResultProxy proxy = new DiagnoseResultProxy();
        // While this app's tunnel is up, an active VPN transport is taken to be its own, so the
        // flag stays false.
        boolean otherVpn = !isVpnConnected(currentVpnInfo) && NetworkStatusUtil.isVpnTransportActive(ctx);
        proxy.setOtherVpnOpen(otherVpn);
        boolean proxyOn = AppUtils.isProxyEnabled() || !TextUtils.isEmpty(NetworkCheckUtil.getPacFile(ctx));
        result.setInfo(proxy);
        String appName = ctx.getString(R.string.app_name);
        // The proxy test wins when both conditions hold, so the VPN message is shown only when no
        // proxy is set, though the info still records the other-VPN flag.
        if (proxyOn) {
            result.setResult(DiagnoseResultType.ITEM_FAIL);
            result.setMsg(ctx.getString(R.string.diagnose_proxy_check_fail, appName));
        } else if (otherVpn) {
            result.setResult(DiagnoseResultType.ITEM_FAIL);
            result.setMsg(ctx.getString(R.string.diagnose_proxy_vpn_check_fail, appName));
        } else {
            result.setResult(DiagnoseResultType.ITEM_SUCCESS);
            result.setMsg(ctx.getString(R.string.diagnose_proxy_ok));
        }
        return result;
    }

    /**
     * 检测代理
     */
    public static final class DiagnoseResultProxy implements Serializable, IItemResult {
        private static final String logTag = "DiagnoseResultProxy";
        public static final ProxyCompanion Companion = new ProxyCompanion();
        /**
         * Filled by fillProxyMap on each collectionInfo call and never cleared in this class, so a
         * second call works on the same map.
         */
        private final Map<String, String> proxyMap = new HashMap<>();
        private boolean isOtherVpnOpen;

        @Override
        public JSONObject collectionInfo(Context ctx, DiagnoseItemResult itemResult, JSONArray resultTotalArr) {
            // Settings are read again here, so the output shows the state at serialization time,
            // not at diagnose time.
            NetworkCheckUtil.fillProxyMap(this.proxyMap);
            String pacFile = NetworkCheckUtil.getPacFile(ctx);
            boolean enabled = false;
            JSONObject proxyObject = null;
            int length = resultTotalArr.length();
            int index = 0;
            while (index < length) {
                JSONObject candidate = resultTotalArr.optJSONObject(index);
                if ("proxy".equals(candidate.optString("type"))) {
                    proxyObject = candidate;
                    break;
                }

                ++index;
            }

            // Any exception is only logged, and the entry found or created so far is still
            // returned.
            try {
                if (proxyObject == null) {
                    proxyObject = new JSONObject();
                    proxyObject.put("type", "proxy");
                    proxyObject.put("success", false);
                    resultTotalArr.put(proxyObject);
                }

                // Replaces the placeholder false, so found and new entries both reflect
                // itemResult.
                proxyObject.put("success", itemResult.getResult() == DiagnoseResultType.ITEM_SUCCESS);
                JSONObject infoObject = new JSONObject();
                // The whole "info" object is replaced on each call; nothing from an earlier proxy
                // entry is kept, unlike the shared "api" entry.
                proxyObject.put("info", infoObject);
                JSONObject proxyInfo = new JSONObject();
                infoObject.put("proxy", proxyInfo);
                // A proxy counts as enabled when a proxy_ip entry exists or the PAC file is neither
                // null nor empty.
                if (this.proxyMap.get("proxy_ip") != null || !TextUtils.isEmpty(pacFile)) {
                    enabled = true;
                }

                proxyInfo.put("enable", enabled);
                // The other-VPN flag is reported whether or not a proxy is enabled.
                proxyInfo.put("vpn", this.isOtherVpnOpen);
                if (enabled) {
                    JSONObject proxyDetail = new JSONObject();
                    proxyInfo.put("info", proxyDetail);
                    // Copies every proxyMap entry. A null pacFile removes the "pac_file" key.
                    for (Map.Entry<String, String> entry : this.proxyMap.entrySet()) {
                        proxyDetail.put(entry.getKey(), entry.getValue());
                    }

                    proxyDetail.put("pac_file", pacFile);
                    Logger.debug(logTag);
                }
            } catch (Exception e) {
                Logger.error(logTag, "failed to new jsonobject", e);
            }

            return proxyObject;
        }

        public final boolean isOtherVpnOpen() {
            return this.isOtherVpnOpen;
        }

        /**
         * Set by diagnose before collectionInfo runs; otherwise it stays false and "vpn" is
         * written as false.
         */
        public final void setOtherVpnOpen(boolean isOtherVpnOpen) {
            this.isOtherVpnOpen = isOtherVpnOpen;
        }
    }
}
