/*
 * Builds the TUN interface with the service's VpnService.Builder from ConfigParams and the
 * location's current dot, then starts the native Wireguard tunnel over it through a TunOperator
 * that wraps the interface's descriptor. Connect and reconnect both go through startTunnel, which
 * writes its ConnStatus to either the entity's status or its reconnect status. tunFd and
 * tunOperator are the shared state. startTunnel and disconnectVpn lock on the operator, and
 * checkVpnConnectOk reads tunFd to report health.
 */
package com.bytedance.topgo.base.vpn;

import android.app.PendingIntent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.bytedance.topgo.bean.VpnInfoBean;
import com.bytedance.topgo.bean.VpnLocationBean;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import unnamed.Logger;
import wireguard.Wireguard;

/**
 * Builds the TUN interface from the node's configuration and starts the native tunnel on it, in
 * the service. The result of each step is written to the bean's entity status.
 */
public class WgaOperator {
    private static final String logTag = "WgaOperator";

    private final WgaVpnService vpnService;
    private final PendingIntent configureIntent;
    /**
     * Open only while a tunnel built by startTunnel is up. It is null after stopTunnel or after
     * establish fails.
     */
    private ParcelFileDescriptor tunFd;
    private TunOperator tunOperator;

    public WgaOperator(WgaVpnService vpnService, PendingIntent configureIntent) {
        this.vpnService = vpnService;
        this.configureIntent = configureIntent;
    }

    public void connectVpn(VpnInfoBean vpnInfoBean, ServerOperator.ConfigParams params) {
        vpnInfoBean.getEntity().setStatus(startTunnel(vpnInfoBean, params));
    }

    public void reConnectVpn(VpnInfoBean vpnInfoBean, ServerOperator.ConfigParams params) {
        vpnInfoBean.getEntity().setReConnectStatus(startTunnel(vpnInfoBean, params));
    }

    /**
     * Tears down any earlier tunnel first, so its descriptor is released before a new interface is
     * set up. Returns TunConnStatusFailed when building or establishing fails, and
     * WgConnStatusStartFailed when turnOn returns a nonzero value.
     */
    private synchronized ConnStatus startTunnel(VpnInfoBean vpnInfoBean, ServerOperator.ConfigParams params) {
        stopTunnel();
        VpnLocationBean.VpnDotBean dot = vpnInfoBean.getLocation().currentDotBean;
        try {
            // A prefix of 0 or less falls back to 32, a single host, and an MTU of 0 or less falls
            // back to 1380.
            VpnService.Builder builder = vpnService.new Builder()
                    .setSession(dot.name)
                    .addAddress(InetAddress.getByName(params.localAddr), params.localPrefix > 0 ? params.localPrefix : 32)
                    .setMtu(params.mtu > 0 ? params.mtu : 1380);
            if (!TextUtils.isEmpty(params.dns)) {
                builder.addDnsServer(InetAddress.getByName(params.dns));
            }
            // A null mode counts as full, so the full route list is used.
            boolean full = vpnInfoBean.getMode() == null || vpnInfoBean.getMode().getMode() == VpnInfoBean.VpnMode.FULL.getMode();
            java.util.List<String> routes = full ? params.routeFullList : params.routeSplitList;
            if (routes == null || routes.isEmpty()) {
                builder.addRoute(InetAddress.getByName("0.0.0.0"), 0);
            } else {
                for (String route : routes) {
                    String[] parts = route.split("/");
                    builder.addRoute(InetAddress.getByName(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 32);
                }
            }
            if (configureIntent != null) {
                builder.setConfigureIntent(configureIntent);
            }
            // establish returns null when the app is not prepared as the VPN or has been revoked.
            // That case is handled below as a TUN failure.
            tunFd = builder.establish();
        } catch (Exception e) {
            Logger.error(logTag, " (wg0) [-] failed to build the tun interface", e);
            return ConnStatus.TunConnStatusFailed;
        }
        if (tunFd == null) {
            return ConnStatus.TunConnStatusFailed;
        }
        // Both streams read and write the same TUN descriptor.
        tunOperator = new TunOperator(new FileInputStream(tunFd.getFileDescriptor()),
                new FileOutputStream(tunFd.getFileDescriptor()), false, vpnService);
        Wireguard.vpnTunnelIpV4 = params.localAddr;
        // The endpoint falls back to the dot's API IP when vpnIp is empty.
        String endpoint = TextUtils.isEmpty(dot.vpnIp) ? dot.getApiIp() : dot.vpnIp;
        long ret = Wireguard.turnOn(endpoint, dot.vpnPort, dot.protocolMode, tunOperator);
        Logger.info(logTag, " (wg0) [+] turnOn " + endpoint + ":" + dot.vpnPort + " ret = " + ret);
        return ret == 0 ? ConnStatus.ConnStatusSuccess : ConnStatus.WgConnStatusStartFailed;
    }

    public synchronized void disconnectVpn(VpnInfoBean vpnInfoBean) {
        stopTunnel();
    }

    private void stopTunnel() {
        // turnOff runs even when no tunnel was ever started.
        Wireguard.turnOff();
        if (tunOperator != null) {
            tunOperator.close();
            tunOperator = null;
        }
        if (tunFd != null) {
            try {
                tunFd.close();
            } catch (IOException e) {
                Logger.error(logTag, " (wg0) [-] failed to close the tun interface", e);
            }
            // The field is cleared even if close failed, so a later start never uses the old
            // descriptor.
            tunFd = null;
        }
    }

    /** Up while the tun interface is open and the tunnel has not broken. */
    public boolean checkVpnConnectOk() {
        return tunFd != null && !Wireguard.isBreak();
    }
}
