package com.bytedance.topgo.base.diagnose;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Logger;

/**
 * Result of the DNS self-check. It adds a "dns" object under the existing "advance" entry's
 * "info".
 */
public final class SelfCheckDnsItem$DiagnoseResultSelfDns implements IItemResult, Serializable {
    private String domain;
    private String url;
    private String ip;
    private long time;
    private boolean success;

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
            Logger.error("gb1", "failed to new jsonobject", e);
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
