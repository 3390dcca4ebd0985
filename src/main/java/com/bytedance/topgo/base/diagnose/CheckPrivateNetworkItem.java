/*
 * Holds the private network check's per-site results and writes them into the diagnose report.
 * collectionInfo finds the report entry of type api in the shared array, or appends a new one, and
 * sets its success from the item's result. It then puts one JSON object per site under
 * info.private_network, turning each site's semicolon-separated DNS addresses into a JSON array.
 * The lists are filled through the setters before collectionInfo runs; a null result list yields
 * an empty private_network array.
 */
package com.bytedance.topgo.base.diagnose;

import android.content.Context;

import com.bytedance.topgo.bean.DiagnoseNetworkItem;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import kotlin.text.Regex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PrivateNetworkCheckItem;

/**
 * The private network check. Its work is PrivateNetworkCheckItem's (Kotlin, which cannot hold this
 * Java result class): each site of the config's private list resolved, fetched three times, its
 * TCP connect time and route taken; skipped when the config needs the VPN and it is off.
 */
public class CheckPrivateNetworkItem extends PrivateNetworkCheckItem {

    /**
     * 检测私网结果
     */
    public static final class DiagnoseResultPrivateNetwork implements Serializable, IItemResult {
        private List<DiagnoseNetworkItem> failList;
        private List<DiagnoseNetworkItem> resultList;

        @Override
        public JSONObject collectionInfo(Context ctx, DiagnoseItemResult itemResult, JSONArray resultTotalArr)
                throws JSONException {
            // The api entry is shared: the first array element whose type is api is reused, so
            // keys another check left in its info survive and only private_network is replaced
            // here.
            JSONObject apiObject = null;
            int length = resultTotalArr.length();
            int index = 0;
            while (index < length) {
                JSONObject candidate = resultTotalArr.optJSONObject(index);
                if ("api".equals(candidate.optString("type"))) {
                    apiObject = candidate;
                    break;
                }

                index = index + 1;
            }

            // With no api entry yet, a new one starts as failed and is appended to resultTotalArr
            // at once, so the caller's array holds it before anything else is written.
            if (apiObject == null) {
                apiObject = new JSONObject();
                apiObject.put("type", "api");
                apiObject.put("success", false);
                resultTotalArr.put(apiObject);
            }

            // success follows this check's result alone and overwrites any value already on the
            // shared entry.
            apiObject.put("success", itemResult.getResult() == DiagnoseResultType.ITEM_SUCCESS);
            JSONObject infoObject;
            if (!apiObject.has("info")) {
                infoObject = new JSONObject();
            } else {
                infoObject = apiObject.getJSONObject("info");
            }

            JSONArray networkArray = new JSONArray();
            List<DiagnoseNetworkItem> resultList = this.resultList;
            if (resultList != null) {
                for (DiagnoseNetworkItem item : resultList) {
                    JSONObject itemObject = new JSONObject();
                    itemObject.put("name", item.getName());
                    itemObject.put("url", item.getUrl());
                    itemObject.put("success", item.getSuccess());
                    itemObject.put("error", item.getError());
                    itemObject.put("dns", item.getDnsDelay());
                    String dnsIps = item.getDnsIps();
                    String[] dnsIpArray = null;
                    if (dnsIps != null) {
                        Collection<String> parts = new Regex(";").split(dnsIps, 0);
                        if (parts != null) {
                            dnsIpArray = parts.toArray(new String[0]);
                        }
                    }

                    JSONArray ipArray = new JSONArray();
                    if (dnsIpArray != null) {
                        for (String ip : dnsIpArray) {
                            ipArray.put(ip);
                        }
                    }

                    itemObject.put("ip", ipArray);
                    itemObject.put("delay", item.getDelay());
                    itemObject.put("jitter", item.getJitter());
                    itemObject.put("telnet", item.getTelnet());
                    itemObject.put("traceroute", item.getTraceroute());
                    networkArray.put(itemObject);
                }
            }

            infoObject.put("private_network", networkArray);
            // info is put back on the entry because a freshly created info object is not yet
            // attached to it.
            apiObject.put("info", infoObject);
            return apiObject;
        }

        public final List<DiagnoseNetworkItem> getFailList() {
            return this.failList;
        }

        public final List<DiagnoseNetworkItem> getResultList() {
            return this.resultList;
        }

        public final void setFailList(List<DiagnoseNetworkItem> failList) {
            this.failList = failList;
        }

        public final void setResultList(List<DiagnoseNetworkItem> resultList) {
            this.resultList = resultList;
        }
    }
}
