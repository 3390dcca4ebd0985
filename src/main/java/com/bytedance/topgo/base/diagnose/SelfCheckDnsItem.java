/*
 * Builds the DNS self-check's result: diagnose parses the host out of the self-check URL, times
 * one lookup through Wireguard.dnsNslookup, and passes when any of the ';'-separated answers is an
 * IPv4 or IPv6 address. The filled DiagnoseResultSelfDns becomes the item's info. Its
 * collectionInfo later copies the domain, success, time and address list into the report, under an
 * "advance" entry that must already be in the shared array. Each call makes new objects and shares
 * no state.
 */
package com.bytedance.topgo.base.diagnose;

import android.content.Context;

import com.bytedance.topgo.base.vpn.VpnManager;
import com.bytedance.topgo.bean.VpnInfoBean;
import com.sanqihuyu.corplink.R;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DiagnoseChecker;
import unnamed.DiagnoseParam;
import unnamed.Logger;
import unnamed.RegexPatterns;

import wireguard.Wireguard;

/**
 * The DNS self-check: the host of the config's self-check URL resolved, and how long it took. It
 * passes when an address comes back; a failure slower than 2 s is reported as a timeout.
 */
public class SelfCheckDnsItem implements DiagnoseChecker {

    @Override
    public DiagnoseCheckType checkType() {
        return DiagnoseCheckType.DNS_SELFCHECK;
    }

    @Override
    public DiagnoseItemResult diagnose(Context ctx, DiagnoseParam param, VpnInfoBean currentVpnInfo, VpnManager vpnManager) {
        DiagnoseItemResult result = new DiagnoseItemResult(DiagnoseCheckType.DNS_SELFCHECK);
        DiagnoseResultSelfDns dns = new DiagnoseResultSelfDns();
        String url = param == null ? null : param.getSelfCheckUrl();
        dns.setUrl(url);
        String host = null;
        try {
            // A null or malformed URL leaves host null; then no lookup is made, the answer is
            // empty and the check fails.
            host = url == null ? null : new URL(url).getHost();
        } catch (MalformedURLException e) {
            host = null;
        }
        dns.setDomain(host);
        // The timing covers only the lookup; with no host it is about 0 ms, so that failure shows
        // the plain fail message, not the timeout one.
        long start = System.currentTimeMillis();
        String ips = host == null ? "" : Wireguard.dnsNslookup(host);
        dns.setTime(System.currentTimeMillis() - start);
        dns.setIp(ips == null ? "" : ips);
        boolean resolved = false;
        for (String ip : dns.getIp().split(";")) {
            resolved |= RegexPatterns.IPV4_PATTERN.matcher(ip).matches() || RegexPatterns.isIpv6(ip);
        }
        dns.setSuccess(resolved);
        result.setInfo(dns);
        if (resolved) {
            result.setResult(DiagnoseResultType.ITEM_SUCCESS);
            result.setMsg(ctx.getString(R.string.diagnose_selfcheck_dns_ok, host, dns.getTime()));
        } else {
            result.setResult(DiagnoseResultType.ITEM_FAIL);
            // Only a failure chooses its text by time: a failed lookup taking 2500 ms shows the
            // timeout message, one taking 300 ms shows the fail message, and exactly 2000 ms
            // counts as a plain fail.
            result.setMsg(ctx.getString(dns.getTime() > 2000 ? R.string.diagnose_selfcheck_dns_timeout : R.string.diagnose_selfcheck_dns_fail));
        }
        return result;
    }

    /**
     * Result of the DNS self-check. It adds a "dns" object under the existing "advance" entry's
     * "info".
     */
    public static final class DiagnoseResultSelfDns implements IItemResult, Serializable {
        private String domain;
        private String url;
        private String ip;
        private long time;
        private boolean success;

        /**
         * Returns the "advance" entry, or null when the array has none; any exception is caught
         * and logged, and whatever was written before it stays in the entry.
         */
        @Override  // com.bytedance.topgo.base.diagnose.IItemResult
        public JSONObject collectionInfo(Context ctx, DiagnoseItemResult itemResult, JSONArray resultTotalArr) {
            boolean found = false;
            JSONObject infoObject = null;
            JSONObject advanceObject = null;
            try {
                int count = resultTotalArr.length();
                for(int index = 0; index < count; ++index) {
                    JSONObject item = resultTotalArr.optJSONObject(index);
                    if("advance".equals(item.optString("type"))) {
                        found = true;
                        advanceObject = item;
                        break;
                    }
                }

                if(!found) {
                    // Thrown only to reach the catch, so a missing entry is logged and null is
                    // returned with nothing changed.
                    throw new Exception("not found title: advance item");
                }

                // This overwrites the entry-level success, so the item that writes last decides it.
                advanceObject.put("success", this.success);
                infoObject = advanceObject.optJSONObject("info");

                JSONObject dnsObject = new JSONObject();
                // Without "info", dnsObject is still filled but attached nowhere.
                if(infoObject != null) {
                    infoObject.put("dns", dnsObject);
                }
                dnsObject.put("domain", this.domain);
                dnsObject.put("success", this.success);
                // Time goes in as text; for example, 120 becomes "120ms".
                dnsObject.put("time", this.time + "ms");
                JSONArray ipArray = new JSONArray();

                // resolved addresses are stored separated by ';'
                String[] ips = this.ip.split(";");
                for(String s : ips) {
                    ipArray.put(s);
                }

                dnsObject.put("ip", ipArray);

                return advanceObject;
            }
            catch(Exception e) {
                Logger.error("SelfCheckDnsItem", "failed to new jsonobject", e);
            }
            return advanceObject;
        }

        public String getDomain() {
            return this.domain;
        }

        public String getIp() {
            return this.ip;
        }

        public long getTime() {
            return this.time;
        }

        public String getUrl() {
            return this.url;
        }

        public boolean isSuccess() {
            return this.success;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
