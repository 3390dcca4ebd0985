/*
 * OkHttp cookie jar backed by the cookie store in AppComponents. Cookies from each response are
 * written to that store. For a request, when enabled, every stored cookie is loaded and device_id
 * and device_name cookies are added for the request host. The list is then trimmed to cookies
 * matching the host, API-domain cookies when transfer is enabled, and the two device cookies. The
 * two constructor flags fix this behaviour for the jar's lifetime.
 */
package com.bytedance.topgo.utils.http;

import android.bluetooth.BluetoothAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import unnamed.ActivityUtils;
import unnamed.AppComponents;
import unnamed.DelayUtils;
import unnamed.Logger;
import unnamed.PermissionUtils;
import unnamed.SecurityUtils;

import com.bytedance.topgo.TopGoApplication;
import unnamed.StringConcatHelper;

public class CookieJarImpl implements CookieJar {
    private static final String COOKIE_NAME_DEVICE_ID = "device_id";
    private static final String COOKIE_NAME_DEVICE_NAME = "device_name";
    private static String logTag = "CookieJarImpl";
    /**
     * When true, cookies whose domain is the primary or secondary API domain are sent to every
     * host.
     */
    private boolean isTransferApiCookie;
    /**
     * When false, loadForRequest sends no cookies at all, though responses still save theirs.
     */
    private boolean isUseCookieOnRequest;

    public CookieJarImpl(boolean isUseCookieOnRequest, boolean isTransferApiCookie) {
        this.isUseCookieOnRequest = isUseCookieOnRequest;
        this.isTransferApiCookie = isTransferApiCookie;
    }

    /**
     * Names are lowercased first, so a stored cookie named "Device_ID" is also always kept.
     */
    private boolean isMustNeed(Cookie cookie) {
        return COOKIE_NAME_DEVICE_ID.equals(cookie.name().toLowerCase()) || COOKIE_NAME_DEVICE_NAME.equals(cookie.name().toLowerCase());
    }

    private boolean isNeedTransformApiCookie(Cookie cookie) {
        Logger.debug(logTag, "[+] isNeedTransformApiCookie: isTransferApiCookie =" + this.isTransferApiCookie + ", online domain = " + ActivityUtils.getApiHost() + ", cookie domain = " + cookie.domain() + ", cookie name = " + cookie.name());
        if (!this.isTransferApiCookie) {
            return false;
        }
        // An exact, case-insensitive domain match; a subdomain of an API domain does not count.
        return ActivityUtils.getPrimaryDomain().equalsIgnoreCase(cookie.domain()) || ActivityUtils.getSecondaryDomain().equalsIgnoreCase(cookie.domain());
    }

    private void saveCookie(HttpUrl httpUrl, List<Cookie> list) {
        if (list != null) {
            String tag = logTag;
            list.size();
            Logger.log(tag);
            String host = httpUrl.host();
            for (Cookie cookie : list) {
                // Each cookie is passed to the store under its name alone; the response host
                // appears only in the log line.
                AppComponents.getInstance().putCookie(cookie.name(), cookie, true);
                Logger.debug(logTag, StringConcatHelper.concat("[+] save cookie : domain=", host, ", ").append(cookie.name()).toString());
            }
        }
    }

    public List<Cookie> loadAllCookie(HttpUrl httpUrl) {
        ArrayList cookies = AppComponents.getInstance().getAllCookies();
        if (httpUrl != null) {
            String host = httpUrl.host();
            if (host != null) {
                Logger.debug(logTag, "loadAllCookie url=" + httpUrl.toString());
                // 253402300799999L is 9999-12-31T23:59:59.999Z, so these cookies never expire.
                Cookie deviceIdCookie = new Cookie.Builder().domain(host).name(COOKIE_NAME_DEVICE_ID).value(DelayUtils.normalize(SecurityUtils.getDeviceId(TopGoApplication.appContext))).expiresAt(253402300799999L).build();
                String deviceName = null;
                
                try {
                    // getDefaultAdapter returns null on devices without Bluetooth, and reading the
                    // name can fail. Any such error just leaves the name null.
                    deviceName = BluetoothAdapter.getDefaultAdapter().getName();
                } catch (Exception e) {
                    Logger.error(logTag, "[-] failed to get phone name", e);
                }
                
                // A missing name becomes "unknow". Otherwise it is URL-encoded, so "My Phone"
                // becomes "My+Phone" and special characters never reach the cookie value raw.
                Cookie deviceNameCookie = new Cookie.Builder().domain(host).name(COOKIE_NAME_DEVICE_NAME).value(deviceName == null ? "unknow" : URLEncoder.encode(deviceName)).expiresAt(253402300799999L).build();
                cookies.add(deviceIdCookie);
                cookies.add(deviceNameCookie);
            }
        }
        return cookies;
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
        if (this.isUseCookieOnRequest) {
            return loadSuitableCookie(httpUrl);
        }
        return new ArrayList();
    }

    public List<Cookie> loadSuitableCookie(HttpUrl httpUrl) {
        List<Cookie> loadAllCookie = loadAllCookie(httpUrl);
        if (loadAllCookie != null && loadAllCookie.size() > 0) {
            String encodedPath = httpUrl.encodedPath();
            Logger.debug(logTag, "path = " + encodedPath);
            Iterator<Cookie> it = loadAllCookie.iterator();
            while (it.hasNext()) {
                Cookie next = it.next();
                // Kept if its domain equals the request host, ignoring case. The device cookies
                // always pass here, because they are built with the host as their domain.
                if (httpUrl.host().equalsIgnoreCase(next.domain()) || isNeedTransformApiCookie(next) || isMustNeed(next)) {
                    Logger.debug(logTag, "[+] load cookie : domain=" + httpUrl.host() + ", " + next.name());
                } else {
                    // Removal goes through the iterator, which edits the list returned by
                    // loadAllCookie in place without a ConcurrentModificationException.
                    it.remove();
                    Logger.debug(logTag, "[+] unload cookie : domain=" + httpUrl.host() + ", " + next.name());
                }
            }
        }
        return loadAllCookie;
    }

    @Override
    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
        saveCookie(httpUrl, list);
    }
}
