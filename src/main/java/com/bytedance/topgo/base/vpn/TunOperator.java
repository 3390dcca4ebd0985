/*
 * Bridges the tunnel's file streams and the VpnService to the Wireguard layer through
 * TunOperatorIfs. read returns the next packet from the input stream, and write sends bytes to the
 * output stream. The protect methods exempt sockets or file descriptors from VPN routing through
 * VpnService.protect. reConnect, isNetConnect and logEvent pass callbacks on to the service, the
 * network check and the event reporter. Each new instance replaces the static gTunOperator, and
 * close shuts both streams.
 */
package com.bytedance.topgo.base.vpn;

import android.net.VpnService;
import android.text.TextUtils;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.wga.utils.JniCallinterface;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.EventCacheStore;
import unnamed.EventReporter;
import unnamed.Logger;
import unnamed.NetworkStatusUtil;
import kotlin.jvm.internal.Intrinsics;

import wireguard.TunOperatorIfs;

public class TunOperator implements TunOperatorIfs {
    /**
     * Points at the most recently constructed instance.
     */
    public static TunOperator gTunOperator;
    private static String logTag = "TunOperator";

    private FileInputStream fis;
    private FileOutputStream fos;
    private VpnService vpnService;

    /**
     * One 32767-byte buffer is reused by every read; each packet is copied out so the returned
     * array is not overwritten by the next read.
     */
    private byte[] readBuffer;
    /**
     * When false, read sleeps 100 ms after a zero-length read before trying again; when true, it
     * retries at once.
     */
    private boolean isBlocked;

    public TunOperator(FileInputStream fis, FileOutputStream fos, boolean isBlocked, VpnService vpnService) {
        this.fis = fis;
        this.fos = fos;
        this.isBlocked = isBlocked;
        this.vpnService = vpnService;
        readBuffer = new byte[32767];
        gTunOperator = this;
    }

    public boolean protectDatagramSocket(DatagramSocket clientSocket) {
        if (vpnService == null || clientSocket == null) {
            return false;
        }
        boolean succ = false;
        try {
            Logger.info(logTag, "protectDatagramSocket sock = " + clientSocket);
            // A protected socket's traffic bypasses the VPN, which keeps the tunnel's own
            // connections from looping back into it.
            succ = vpnService.protect(clientSocket);
        } catch (Exception e) {
            Logger.error(logTag, " (wg0) [-] failed to protect sock = " + clientSocket, e);
        }

        return succ;
    }

    public boolean protectSocket(Socket clientSocket) {
        if (vpnService == null || clientSocket == null) {
            return false;
        }
        boolean succ = false;
        try {
            succ = vpnService.protect(clientSocket);
        } catch (Exception e) {
            Logger.error(logTag, " (wg0) [-] failed to protect sock = " + clientSocket, e);
        }

        return succ;
    }

    @Override
    public boolean protectFd(long fd) {
        if (vpnService == null || fd < 0) {
            return false;
        }
        boolean succ = false;
        try {
            // The validity check is only logged; protect is attempted on the descriptor either
            // way.
            boolean isOk = JniCallinterface.checkFdValid((int)fd);
            Logger.info(logTag, "[+] protect fd=" + fd + ", isOk = " + isOk);
            succ = vpnService.protect((int)fd);
        } catch (Exception e) {
            Logger.error(logTag, " (wg0) [-] failed to protect fd = " + fd, e);
        }

        return succ;
    }

    @Override
    public byte[] read() throws Exception {
        int len = -1;
        try {
            // A positive length returns a packet, -1 (end of stream) returns null, and zero loops
            // again; an interrupted sleep also just continues the loop.
            while (true) {
                len = fis.read(readBuffer);
                if (len > 0) {
                    break;
                }
                if (len == -1) {
                    Logger.error(logTag, " (wg0) [-]  len = " + len, null);
                    break;
                }
                if (!isBlocked) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        continue;
                    }
                }
            }

            byte[] bytes = null;
            // The loop exits only with a positive length or -1, so here len is either a packet
            // size or -1, and -1 yields null.
            if (len >= 0) {
                bytes = new byte[len];
                System.arraycopy(readBuffer, 0, bytes, 0, len);
            }
            return bytes;
        } catch (Exception ex) {
            Logger.error(logTag, " (wg0) [-] <TunOperator.read> " + ex.getMessage(), ex);
            throw ex;
        }
    }

    @Override
    public long write(byte[] bytes, long offset)  throws Exception {
        try {
            // Writes from offset to the end of the array and returns 0 whatever was written; for
            // example, a 100-byte array at offset 20 writes 80 bytes.
            fos.write(bytes, (int)offset, (int)(bytes.length - offset));
            return 0;
        } catch (Exception ex) {
            Logger.error(logTag, " (wg0) [-] " + ex.getMessage(), ex);
            throw ex;
        }

    }

    @Override
    public void reConnect() {
        Logger.info(logTag, " (wg0) try reConnect");
        // Only a WgaVpnService can reconnect; with any other service the request is just logged.
        if (vpnService instanceof WgaVpnService) {
            ((WgaVpnService) vpnService).reConnectVpn();
        }
    }

    @Override
    public boolean isNetConnect() {
        return NetworkStatusUtil.isNetworkAvailable(TopGoApplication.f);
    }

    @Override
    public void logEvent(String name, String dimension, String metric) {
        JSONObject dimensionObj = null;
        JSONObject metricObj = null;
        try {
            // A metric string that fails to parse leaves metricObj null, and the event is still
            // sent without a metric.
            if (!TextUtils.isEmpty(metric)) {
                metricObj = new JSONObject(metric);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // An empty dimension means no event is built or reported at all.
            if (!TextUtils.isEmpty(dimension)) {
                dimensionObj = new JSONObject(dimension);
                try {
                    // Adds vpn_id from the current dot when the caller left it out; any failure
                    // along that chain, such as no current dot, is caught and the event goes on
                    // without it.
                    if (!dimensionObj.has("vpn_id") && vpnService instanceof WgaVpnService) {
                        dimensionObj.put("vpn_id", ""+((WgaVpnService) vpnService)
                                .mVpnManager
                                .getVpnStatus()
                                .getLocation().currentDotBean.id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reporting is skipped entirely when the APM availability flag is off.
                if (!AppState.apmAvailabilityEnabled) {
                    return;
                }
                EventCacheStore store = EventCacheStore.INSTANCE;
                JSONObject event = new JSONObject();
                event.put("event_name", name);
                event.put("event_time", System.currentTimeMillis());
                event.put("dimension", dimensionObj);
                if (metricObj != null) {
                    event.put("metric", metricObj);
                }
                // Upload the event in the background
                EventReporter.report(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // Close errors are ignored so a failure on the input stream still lets the output stream
        // close.
        if (fis != null) {
            try { fis.close(); } catch (IOException e) {}
        }
        if (fos != null) {
            try { fos.close(); } catch (IOException e) {}
        }
        Logger.info(logTag, " (wg0) [+] close stream");
    }
}
