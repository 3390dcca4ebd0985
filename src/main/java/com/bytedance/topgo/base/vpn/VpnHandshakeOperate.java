/*
 * Watches the tunnel handshake after a connect or reconnect and, if it does not complete in time,
 * moves to another location or reports that all locations timed out. run calls performHandshake,
 * which polls the manager's handshake status every 500 ms until it completes, fails, times out or
 * quit is called from another thread. Only a timeout leads to further action: the bean's retry
 * count is raised and either changeLocation or connectTimeoutAfterTryAllLocation is called. The
 * isReConnect flag fixed at construction picks the manager path and the status field used.
 */
package com.bytedance.topgo.base.vpn;

import android.os.RemoteException;

import com.bytedance.topgo.bean.HandshakeStatusBean;
import com.bytedance.topgo.bean.VpnInfoBean;

import kotlin.Pair;

import org.json.JSONArray;

import unnamed.Logger;
import unnamed.TunnelFiles;

public class VpnHandshakeOperate implements Runnable {
    private static String logTag = "VpnHandshakeOperate";
    /**
     * Result codes of performHandshake; INIT is also returned after any error while polling, and
     * run acts only on HANDSHAKE_OPERTOR_TIMEOUT.
     */
    public static final int HANDSHAKE_OPERATOR_SUCCESS  = 0x02;  //handshake complete

    public static final int HANDSHAKE_OPERATOR_BEAN_IS_NULL = 0x01;  // handshake bean is null

    private static final int HANDSHAKE_OPERATOR_INIT = 0x00; //init handshake operator

    public static final int HANDSHAKE_OPERTOR_TIMEOUT = 0x03; // handshake operator timeout

    /**
     * run compares the already incremented handshakeRetryDotCount with this, so with a count
     * starting at 0 the first two timeouts change location and the third reports the timeout.
     */
    public static final long MAX_HANDSHAKE_RETRY_DOT_COUNT = 3; //handshake opertor max retry dot count

    /**
     * volatile so a quit from another thread is seen by the polling loop, which checks it before
     * each poll and may need one 500 ms sleep to stop.
     */
    private volatile boolean isQuit = false;

    private boolean isReConnect = false;

    private VpnInfoBean infoBean;

    private VpnManagerImpl manager;

    /**
     * Timeout in seconds, reset by performHandshake from the protocol mode; an unknown mode keeps
     * the current value, 15 on a new instance.
     */
    private long maxIntervalSeconds = 15;

    /**
     * Set in the constructor, so the timeout counts from construction, not from the start of
     * polling.
     */
    private long startTime ;

    public VpnHandshakeOperate(VpnManagerImpl manager , VpnInfoBean infoBean , boolean isReConnect) {
        this.manager = manager;
        this.infoBean = infoBean;
        startTime = System.currentTimeMillis();
        this.isReConnect = isReConnect;
    }

    /**
     * A first connect uses changeLocation and marks the main status on failure; a reconnect uses
     * tryReConnectVpn and marks the reconnect status instead. Exceptions are printed and
     * swallowed.
     */
    private void changeLocation() {
        try {
            if (!this.isReConnect) {
                Logger.info(logTag , "connectVpn by changeLocation with HandshakeOperate");
               VpnInfoBean newInfo = manager.changeLocation(infoBean);
               Logger.d(logTag);
               if (newInfo.getEntity().getStatus() != ConnStatus.ConnStatusSuccess) {
                   manager.getVpnStatus().getEntity().setStatus(ConnStatus.ConnBreakTryAllLocation);
                   return;
               }
            } else {
                Pair<VpnInfoBean , JSONArray> pair = manager.tryReConnectVpn(infoBean);
                Logger.d(logTag);
                if (pair.getFirst().getEntity().getStatus() != ConnStatus.ConnStatusSuccess) {
                    manager.getVpnStatus().getEntity().setReConnectStatus(ConnStatus.ConnBreakTryAllLocation);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes nanoseconds, e.g. 1,234,567,890 becomes 1234 ms and prints "1s 234ms".
     */
    private String formatCostTime(long costTime) {
        long costMillis = costTime / 1000000;
        long seconds = costMillis / 1000 ;
        long modMillis = costMillis % 1000 ;
        return String.format("%ds %dms" , seconds , modMillis);
    }

    public int performHandshake() {
        int result = HANDSHAKE_OPERATOR_INIT;

        if (infoBean.getLocation().currentDotBean.protocolMode == 2) {
            maxIntervalSeconds = 15;
        } else if (infoBean.getLocation().currentDotBean.protocolMode == 0) {
            maxIntervalSeconds = 9;
        } else if (infoBean.getLocation().currentDotBean.protocolMode == 1) {
            maxIntervalSeconds = 6;
        }

        try {
            while (!isQuit) {
                HandshakeStatusBean bean = null;
                try {
                    bean = manager.getHandshakeStatus();
                } catch (Exception e) {
                    Logger.error(logTag , " (wg0) [-] failed to getHandshakeStatus" , e);
                    result = HANDSHAKE_OPERATOR_INIT;
                    break;
                }

                if (bean == null) {
                    Logger.error(logTag ," (wg0) [-] null == bean" , null);
                    result = HANDSHAKE_OPERATOR_BEAN_IS_NULL;
                    break;
                }

                long costTime = bean.getCompleteTiem() - bean.getSendTime();

                if (bean.isSend() && bean.isComplete()) {
                    Logger.info(logTag , " (wg0) [+] handshake complete, costTime=" + formatCostTime(costTime) + ", " + bean);
                    result = HANDSHAKE_OPERATOR_SUCCESS;

                    try {
                        // A failure to delete the stats file is logged without changing the
                        // SUCCESS result.
                        TunnelFiles.deleteFile("vstats.xml");
                    }catch (Exception e ) {
                        Logger.error(logTag ,"[-] failed to vpnHandshakeOperator" , e);
                    }
                    break;
                } else {
                    // Integer division gives whole seconds, e.g. 8999 ms counts as 8 and does not
                    // yet reach a 9-second limit.
                    if ((System.currentTimeMillis() - startTime)/1000 >= maxIntervalSeconds ) {
                        Logger.error(logTag , " (wg0) [-] handshakeStat timeout" , null);
                        result = HANDSHAKE_OPERTOR_TIMEOUT;
                        break;
                    }
                    Logger.info(logTag , " (wg0) [+] handshake don't complete, costTime=" + formatCostTime(costTime)
                            + " isSend = "  + bean.isSend() + " isComplete = " + bean.isComplete());
                }
                Thread.sleep(500);
            }
        } catch (Exception e) {
            Logger.error(logTag , "[-] failed to vpnHandshakeOperator" , e);
            result = HANDSHAKE_OPERATOR_INIT;
        }
        return result;
    }



    public void quit() {
        isQuit = true;
    }


    @Override
    public void run() {
        int result = performHandshake();
        if (result == HANDSHAKE_OPERTOR_TIMEOUT) {
            // The count is raised before the comparison below.
            infoBean.handshakeRetryDotCount += 1;
            Logger.info(logTag ," (wg0) [+] handshake notifyTime, need change location and try " +
                    "handshakeRetryDotCount = " + infoBean.handshakeRetryDotCount );
            try {
                if (infoBean.handshakeRetryDotCount < MAX_HANDSHAKE_RETRY_DOT_COUNT) {
                    changeLocation();
                } else {
                    try {
                        manager.connectTimeoutAfterTryAllLocation(isReConnect);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Logger.error(logTag ,"[-] failed to connetc" , e);
            }
        }
    }
}
