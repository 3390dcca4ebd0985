/*
 * Checks whether a VPN node answers by sending one HTTPS GET to its ping path and reading the code
 * in the JSON reply. Call params before executeSync, and apiPort must parse as a decimal integer.
 * The result is a boxed Boolean that is true only on HTTP 200 with code 0.
 */
package com.bytedance.topgo.base.vpn;

import com.bytedance.topgo.bean.VpnLocationBean;
import com.bytedance.topgo.utils.http.HttpsClientUtil;

import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

import unnamed.Logger;

/**
 * Asks a VPN node whether it answers: GET https://ip:port/vpn/ping, true on HTTP 200 with code 0.
 */
public class VpnPingModel {
    private static final String logTag = "VpnPingModel";
    private String apiIp;
    private String apiPort;

    public VpnPingModel params(String apiIp, String apiPort) {
        this.apiIp = apiIp;
        this.apiPort = apiPort;
        return this;
    }

    public Object executeSync() {
        // A new client is built for each call with timeouts of 5, 5 and 5, and finally closes it
        // together with the response.
        OkHttpClient client = HttpsClientUtil.getVpnHttpClient(5, 5, 5);
        Response response = null;
        try {
            String url = VpnLocationBean.getApiUrl(apiIp, Integer.parseInt(apiPort)) + "/vpn/ping";
            response = HttpsClientUtil.requestGetSync(client, url, null, null, false, null);
            // A null response or a non-200 status returns false without reading the body. A reply
            // with no "code" reads as -1, so that is false too.
            return response != null && response.code() == HttpURLConnection.HTTP_OK
                    && new JSONObject(response.body().string()).optInt("code", -1) == 0;
        } catch (Exception e) {
            Logger.error(logTag, " (wg0) [-] ping failed " + apiIp + ":" + apiPort, e);
            // Any failure is logged and returned as false, never thrown: a non-numeric port, a
            // body that is not JSON, or a network error.
            return false;
        } finally {
            HttpsClientUtil.close(response);
            HttpsClientUtil.close(client);
        }
    }
}
