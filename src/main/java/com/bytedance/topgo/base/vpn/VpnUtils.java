package com.bytedance.topgo.base.vpn;

import android.content.Context;

import com.bytedance.topgo.bean.VpnInfoBean;
import com.bytedance.topgo.bean.VpnLocationBean;

import java.util.List;

import unnamed.VpnPreferences;

/**
 * Picks the mode and location a connect uses: the stored choice when a loaded location supports
 * it, else the first location that supports the mode.
 */
public class VpnUtils {
    public static VpnInfoBean.VpnMode getFitVpnMode(Context context) {
        VpnInfoBean.VpnMode mode = VpnPreferences.getMode();
        if (VpnLocationCacheManager.getVpnLocBeans(mode).isEmpty()) {
            VpnInfoBean.VpnMode other = mode.getMode() == VpnInfoBean.VpnMode.FULL.getMode()
                    ? VpnInfoBean.VpnMode.SPLIT : VpnInfoBean.VpnMode.FULL;
            if (!VpnLocationCacheManager.getVpnLocBeans(other).isEmpty()) {
                return other;
            }
        }
        return mode;
    }

    /** Null when no loaded location supports the mode. */
    public static VpnLocationBean getFitVpnLocation(Context context, VpnInfoBean.VpnMode mode) {
        List<VpnLocationBean> locations = VpnLocationCacheManager.getVpnLocBeans(mode);
        String node = VpnPreferences.getNode();
        for (VpnLocationBean location : locations) {
            if (location.name != null && location.name.equals(node)) {
                return location;
            }
        }
        return locations.isEmpty() ? null : locations.get(0);
    }

    public static boolean isHasVpnNode(String node, VpnInfoBean.VpnMode mode) {
        for (VpnLocationBean location : VpnLocationCacheManager.getVpnLocBeans(mode)) {
            if (location.name != null && location.name.equals(node)) {
                return true;
            }
        }
        return false;
    }
}
