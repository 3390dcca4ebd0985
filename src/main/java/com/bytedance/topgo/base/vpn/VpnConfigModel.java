/*
 * Requests a VPN connection configuration from an API server and turns the JSON reply into a
 * ServerOperator.ConfigParams. Callers set positional string arguments with params, then call
 * executeSync, which maps the first argument to a mode and hands off to request. request posts the
 * arguments and a fresh one-time code to /vpn/conn on the host and port given in the arguments,
 * then reads addresses, keys, DNS and route lists from the reply. On failure it returns null and
 * leaves an error code and message in the instance fields, which callers read through getCode.
 */
package com.bytedance.topgo.base.vpn;

import android.util.Base64;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.base.otp.OtpSourceException;
import com.bytedance.topgo.bean.VpnInfoBean;
import com.bytedance.topgo.bean.VpnLocationBean;
import com.bytedance.topgo.utils.http.HttpsClientUtil;
import com.sanqihuyu.corplink.R;

import java.net.HttpURLConnection;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityUtils;
import unnamed.OtpFactory;
import unnamed.RouteExcluder;
import unnamed.LayoutInflaterUtil;
import unnamed.Logger;
import unnamed.AppState;
import unnamed.OtpTimeStep;
import unnamed.ArrayUtils;

public class VpnConfigModel {
    private static String logTag = "VpnConfigModel";

    /**
     * Error text set by request on failure: the server's message, a localized HTTP error string or
     * the certificate error message; a successful call does not clear it.
     */
    protected String message;
    /**
     * Positional arguments set by params; executeSync and request read indices 0 to 7, so fewer
     * than eight entries throw ArrayIndexOutOfBoundsException.
     */
    protected String[] mParams;
    VpnInfoBean.VpnMode mode = null;
    /**
     * Outcome of the last request: the server's code field on a 200 reply (0 means success),
     * 21020000 plus the HTTP status for other statuses, or the certificate error code; other
     * request failures leave it unchanged, so a fresh instance reports -1.
     */
    protected int code = -1;

    public int getCode() {
        return code;
    }

    /**
     * Keeps the array as given and returns this so the call can be chained with executeSync.
     */
    public VpnConfigModel params(String... params) {
        this.mParams = params;
        return this;
    }

    /**
     * Turns a Base64 key into lowercase hex, e.g. 44 Base64 characters holding 32 bytes give 64
     * hex characters; null or empty input gives an empty string, and malformed Base64 throws
     * IllegalArgumentException, which request's outer catch turns into a null result.
     */
    private String translatePublickey(String svrPublicKey) {
        if (svrPublicKey != null && !"".equals(svrPublicKey)) {
            Logger.d(logTag);
            svrPublicKey = ArrayUtils.bytesToHex(Base64.decode(svrPublicKey, Base64.DEFAULT)).toLowerCase();
            Logger.d(logTag);
            return svrPublicKey;
        } else {
            return "";
        }
    }

    /**
     * Runs the whole exchange on the calling thread, passing the same timeout to all three client
     * timeout values; returns null on any network, HTTP, server or parse failure.
     */
    private ServerOperator.ConfigParams request(int timeout) {
        OtpFactory otpFactory = AppState.getOtpFactory();
        OtpTimeStep timeStep = AppState.getOtpTimeStep();

        String otpCode;

        // Failing to produce the one-time code only logs and leaves otpCode null; the request is
        // still sent.
        try {
            timeStep.refresh();
            int counter = timeStep.getCounter();
            otpCode = otpFactory.generateCode(counter);
        } catch (OtpSourceException e) {
            Logger.error(logTag, "[-] failed to get otp", e);
            otpCode = null;
        }
        Logger.d(logTag);
        if (null == otpCode) {
            Logger.error(logTag, "[-] null == nextCode", null);
        }

        ServerOperator.ConfigParams result = null;
        OkHttpClient httpClient = HttpsClientUtil.getVpnHttpClient(timeout, timeout, timeout);
        JSONObject json = new JSONObject();
        try {
            if (mode != null) {
                json.put("mode", mode.getName());
            }
            json.put("public_key", this.mParams[2]);
            // A null otpCode makes JSONObject.put remove the key, so the body then carries no otp
            // field.
            json.put("otp", otpCode);
            // NumberFormatException from parseInt is not a JSONException, so a non-numeric
            // export_id propagates out of request.
            json.put("export_id", Integer.parseInt(this.mParams[5]));
            json.put("sign_token", this.mParams[6]);
            // Boolean.parseBoolean gives true only for "true" in any letter case; null or other
            // text sends false.
            json.put("not_auto", Boolean.parseBoolean(this.mParams[7]));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> headers = new HashMap<>();


        String domain = ActivityUtils.getApiHost();
        Logger.info(logTag, "[-] domain = " + domain + "ip= " + mParams[4]);
        // A non-numeric port argument also throws NumberFormatException out of this method.
        String url = VpnLocationBean.getApiUrl(mParams[3], Integer.parseInt(mParams[4])) + "/vpn/conn";

        LayoutInflaterUtil.logWithTag("request url = ", url, logTag);
        Response response;
        try {
            response = HttpsClientUtil.requestPostJsonSync(httpClient, url, json, headers, true);
        } catch (Exception e) {
            Logger.error(logTag, "[-] failed to request vpn config", e);
            if (e instanceof SSLHandshakeException) {
                Throwable throwable = e.getCause();
                if (throwable instanceof CertificateException) {
                    ConnStatus configCertError = ConnStatus.ConfigCertError;
                    code = configCertError.getCode();
                    message = configCertError.getMsg();
                }
            }
            HttpsClientUtil.close(httpClient);
            return null;
        }
        Logger.info(logTag, "conn resp=" + response);
        if (null == response) {
            Logger.error(logTag, "[-] failed to request params, return null", null);
            HttpsClientUtil.close(httpClient);
            return null;
        }

        String body = null;

        try {
            result = new ServerOperator.ConfigParams();
            int statusCode = response.code();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                Logger.d(logTag);
                body = response.body().string();
                Logger.info(logTag, "body length=" + (body == null ? 0 : body.length()));
                JSONObject root = new JSONObject(body);
                // A 200 reply still fails unless its JSON code field is 0.
                code = root.getInt("code");
                if (code == 0) {
                    JSONObject data = root.getJSONObject("data");

                    // Required fields read with getString or getJSONObject throw JSONException
                    // when missing, which ends in a null result; the opt reads fall back to -1 for
                    // ip_mask and an empty string for text.
                    result.localAddr = data.getString("ip");
                    result.localAddrV6 = data.getString("ipv6");
                    result.localPrefix = data.optInt("ip_mask", -1);
                    result.svrPublicKey = data.getString("public_key");
                    result.svrPresharedKey = data.optString("preshared_key");

                    result.signToken = data.optString("sign_token");
                    JSONObject setting = data.getJSONObject("setting");

                    result.mtu = setting.getInt("vpn_mtu");
                    result.dns = setting.getString("vpn_dns");
                    result.dnsBackup = setting.optString("vpn_dns_backup");
                    JSONArray dnsDomainSplitArray = setting.optJSONArray("vpn_dns_domain_split");
                    if (dnsDomainSplitArray != null) {
                        for (int i = 0; i < dnsDomainSplitArray.length(); i++) {
                            result.dnsList.add(dnsDomainSplitArray.getString(i));
                        }
                    }
                    result.dynamicDomainSplit = setting.optString("vpn_dynamic_domain_route_split");
                    result.dynamicDomainSplitV6 = setting.optString("v6_vpn_dynamic_domain_route_split");
                    result.dynamicDomainSplitWildcard = setting.optString("vpn_wildcard_dynamic_domain_route_split");
                    result.dynamicSuffixWildcardDomain = setting.optString("suffix_wildcard_dynamic_domain_route_split");
                    result.dynamicDomain = setting.optString("dynamic_domain");
                    result.centralDns = setting.optString("central_dns");
                    result.ipNats = setting.optString("ip_nats");
                    JSONArray routeFullArray = setting.optJSONArray("vpn_route_full");
                    if (routeFullArray != null) {
                        for (int i = 0; i < routeFullArray.length(); i++) {
                            result.routeFullList.add(routeFullArray.getString(i));
                        }
                    }


                    JSONArray routeSplitArray = setting.optJSONArray("vpn_route_split");
                    if (routeSplitArray != null) {
                        for (int i = 0; i < routeSplitArray.length(); i++) {
                            String routeString = routeSplitArray.getString(i);
                            String apiIp = mParams[3];
                            try {
                                if (!routeString.contains("/")) {
                                    routeString = routeString + "/32";
                                }
                                if (AppState.isIpInSplitRoute(apiIp, routeString)) {
                                    // the API server address is cut out of this split route
                                    Logger.info(logTag, "apiIp in split route table, apiIp: " + apiIp + ", route: " + routeString);
                                    List<String> needExcludeIps = new ArrayList<>();
                                    needExcludeIps.add(routeString);

                                    List<String> apiIps = new ArrayList<>();
                                    apiIps.add(apiIp + "/32");

                                    // The matching route is replaced by whatever RouteExcluder
                                    // returns for that route minus the API host as a /32.
                                    List<String> excludedRoutes = RouteExcluder.exclude(needExcludeIps, apiIps);
                                    Logger.info(logTag, "add exclude route list: " + TopGoApplication.getGson().toJson(excludedRoutes));

                                    for (String excludedRoute : excludedRoutes) {
                                        result.routeSplitList.add(excludedRoute);
                                        Logger.info(logTag, "add exclude route : " + excludedRoute);
                                    }
                                } else {
                                    // Routes without the API ip are stored as the server sent
                                    // them, without the added /32 suffix.
                                    result.routeSplitList.add(routeSplitArray.getString(i));
                                }
                            } catch (Exception e) {
                                // An error while checking one route keeps that entry unchanged and
                                // parsing continues with the next one.
                                result.routeSplitList.add(routeSplitArray.getString(i));
                                Logger.error(logTag, "[+] add route error", e);
                            }
                        }
                    }
                    // IPv6 routes, like the full route list, are copied as sent, with no exclusion
                    // of the API address.
                    JSONArray routeSplitV6Array = setting.optJSONArray("v6_route_split");
                    if (routeSplitV6Array != null) {
                        for (int i = 0; i < routeSplitV6Array.length(); i++) {
                            result.routeSplitListV6.add(routeSplitV6Array.getString(i));
                        }
                    }
                    JSONArray routeFullV6Array = setting.optJSONArray("v6_route_full");
                    if (routeFullV6Array != null) {
                        for (int i = 0; i < routeFullV6Array.length(); i++) {
                            result.routeFullListV6.add(routeFullV6Array.getString(i));
                        }
                    }
                    result.wgIdentifierVer = data.optString("protocol_version");

                    // A missing preshared key stays an empty string after conversion.
                    result.svrPublicKey = translatePublickey(result.svrPublicKey);
                    result.svrPresharedKey = translatePublickey(result.svrPresharedKey);
                } else {
                    message = root.optString("message");
                    Logger.error(logTag, "[-] failed to request params, code != 0, code = " + code, null);
                    HttpsClientUtil.close(response);
                    HttpsClientUtil.close(httpClient);
                    return null;
                }
            } else {
                Logger.error(logTag, "[-] failed to request params, statusCode = " + statusCode, null);
                // e.g. HTTP 404 gives code 21020404.
                code = 21020000 + statusCode;
                message = TopGoApplication.appContext.getString(R.string.vpn_http_error);
                HttpsClientUtil.close(response);
                HttpsClientUtil.close(httpClient);
                return null;
            }
        } catch (Exception e) {
            Logger.error(logTag, "[-] failed to parse response, body length=" + (body == null ? 0 : body.length()), e);
            result = null;
        }
        Logger.info(logTag, "config result == " + result);

        HttpsClientUtil.close(response);
        HttpsClientUtil.close(httpClient);

        return result;
    }

    /**
     * Maps mParams[0] to FULL or SPLIT by their numeric mode and any other number to RELPY, logs
     * the arguments with sign_token masked, then delegates to request; a non-numeric mParams[0]
     * throws NumberFormatException before any request.
     */
    public ServerOperator.ConfigParams executeSync(int timeout) {
        // mParams: mode, locId, pubKey, apiIp, apiPort, export_id, sign_token, not_auto
        int modeNum = Integer.parseInt(mParams[0]);
        if (modeNum == VpnInfoBean.VpnMode.FULL.getMode()) {
            mode = VpnInfoBean.VpnMode.FULL;
        } else if (modeNum == VpnInfoBean.VpnMode.SPLIT.getMode()) {
            mode = VpnInfoBean.VpnMode.SPLIT;
        } else {
            mode = VpnInfoBean.VpnMode.RELPY;
        }

        Logger.info(logTag, "[+] mode = " + mode.getName());
        Logger.info(logTag, "[+] locId = " + mParams[1]);
        Logger.info(logTag, "[+] pubKey = " + mParams[2]);
        Logger.info(logTag, "[+] apiIp = " + mParams[3]);
        Logger.info(logTag, "[+] apiPort = " + mParams[4]);
        Logger.info(logTag, "[+] export_id = " + mParams[5]);
        Logger.info(logTag, "[+] sign_token = " + (mParams[6] == null ? "null" : "***"));
        Logger.info(logTag, "[+] not_auto = " + mParams[7]);
        Logger.info(logTag, "[+] timeout = " + timeout);

        return this.request(timeout);
    }
}
