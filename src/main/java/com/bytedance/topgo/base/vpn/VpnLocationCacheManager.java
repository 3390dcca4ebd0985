package com.bytedance.topgo.base.vpn;

import com.bytedance.topgo.bean.VpnInfoBean;
import com.bytedance.topgo.bean.VpnLocationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The VPN locations of the process: the list shown and connected to (vpnLocBeans, updated once
 * the latency test is done) and the list as the server last sent it (networkVpnLocBeans).
 */
public class VpnLocationCacheManager {
    public static volatile List<VpnLocationBean> vpnLocBeans = new ArrayList<>();
    private static volatile List<VpnLocationBean> networkVpnLocBeans = new ArrayList<>();

    public static List<VpnLocationBean> getVpnLocBeans() {
        return vpnLocBeans;
    }

    /** The locations with at least one dot that supports the mode. */
    public static List<VpnLocationBean> getVpnLocBeans(VpnInfoBean.VpnMode mode) {
        List<VpnLocationBean> result = new ArrayList<>();
        for (VpnLocationBean location : vpnLocBeans) {
            if (location == null || location.vpnDotBeans == null) {
                continue;
            }
            for (VpnLocationBean.VpnDotBean dot : location.vpnDotBeans) {
                boolean full = mode != null && mode.getMode() == VpnInfoBean.VpnMode.FULL.getMode();
                if (full ? dot.supportFull() : dot.supportSplit()) {
                    result.add(location);
                    break;
                }
            }
        }
        return result;
    }

    public static void setVpnLocBeans(List<? extends VpnLocationBean> locations) {
        setVpnLocBeans(locations, false);
    }

    /** Null entries are dropped; fromNetwork says the list comes straight from the server. */
    public static void setVpnLocBeans(List<? extends VpnLocationBean> locations, boolean fromNetwork) {
        vpnLocBeans = copy(locations);
    }

    public static List<VpnLocationBean> getNetworkVpnLocBeans() {
        return networkVpnLocBeans;
    }

    public static void setNetworkVpnLocBeans(List<? extends VpnLocationBean> locations) {
        networkVpnLocBeans = copy(locations);
    }

    /** Whether the location's current dot has been latency-tested. */
    public static boolean getDotHasTest(VpnLocationBean location) {
        VpnLocationBean.VpnDotBean dot = location.getCurrentDot();
        return dot != null && dot.hastest;
    }

    /** The measured latency of the location's current dot in ms; a failed test counts as a timeout. */
    public static long calcVpnDelay(VpnLocationBean location) {
        VpnLocationBean.VpnDotBean dot = location.getCurrentDot();
        if (dot == null || !dot.testOk) {
            return Long.MAX_VALUE;
        }
        return dot.delay;
    }

    public static boolean hasVpnLocations() {
        return !vpnLocBeans.isEmpty();
    }

    public static boolean isHasVpnLocation() {
        return hasVpnLocations();
    }

    /** The API ip of every dot, once each. */
    public static List<String> getAllNodeApiIps() {
        return collectApiIps(false);
    }

    /** The API ips of the dots that full mode must route outside the tunnel. */
    public static List<String> getFullModeExcludeIpResult() {
        return collectApiIps(true);
    }

    private static List<String> collectApiIps(boolean onlyExcluded) {
        List<String> ips = new ArrayList<>();
        for (VpnLocationBean location : vpnLocBeans) {
            if (location == null || location.vpnDotBeans == null) {
                continue;
            }
            for (VpnLocationBean.VpnDotBean dot : location.vpnDotBeans) {
                String ip = dot.getApiIp();
                if (ip != null && !ips.contains(ip) && (!onlyExcluded || dot.needExclude())) {
                    ips.add(ip);
                }
            }
        }
        return ips;
    }

    private static List<VpnLocationBean> copy(List<? extends VpnLocationBean> locations) {
        List<VpnLocationBean> list = new ArrayList<>();
        if (locations != null) {
            for (VpnLocationBean location : locations) {
                if (location != null) {
                    list.add(location);
                }
            }
        }
        return list;
    }
}
