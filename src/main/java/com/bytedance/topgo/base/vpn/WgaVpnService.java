package com.bytedance.topgo.base.vpn;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

import com.bytedance.topgo.bean.VpnInfoBean;
import com.bytedance.topgo.utils.NetworkUtils;

import unnamed.OnNetworkStatusChangedListener;
import unnamed.Logger;
import unnamed.RunnableDispatcher;
import unnamed.ThreadUtils;

/**
 * The service that owns the tunnel. Started after the VPN permission is granted and bound with an
 * explicit intent; onBind hands out the VpnManagerImpl binder, whose calls drive the tunnel. Each
 * network the device joins (also one of the same type) starts the tunnel's protocol detection anew.
 */
public class WgaVpnService extends VpnService implements OnNetworkStatusChangedListener {
    private static final String logTag = "WgaVpnService";

    public VpnManagerImpl mVpnManager;

    /** What the tunnel's state changes are told to, from the binder's calling thread. */
    public interface ConnectStatusListener {
        void onConnecting(VpnInfoBean vpnInfoBean);

        void onConnectSuccess(VpnInfoBean vpnInfoBean, VpnManagerImpl vpnManager);

        void onConnectFail(VpnInfoBean vpnInfoBean);

        void onDisconnectSuccess(VpnInfoBean vpnInfoBean);
    }

    private final ConnectStatusListener statusListener = new ConnectStatusListener() {
        @Override
        public void onConnecting(VpnInfoBean vpnInfoBean) {
            Logger.info(logTag, " (wg0) [+] connecting " + vpnInfoBean);
        }

        @Override
        public void onConnectSuccess(VpnInfoBean vpnInfoBean, VpnManagerImpl vpnManager) {
            Logger.info(logTag, " (wg0) [+] connected " + vpnInfoBean);
        }

        @Override
        public void onConnectFail(VpnInfoBean vpnInfoBean) {
            Logger.info(logTag, " (wg0) [-] connect failed " + vpnInfoBean);
        }

        @Override
        public void onDisconnectSuccess(VpnInfoBean vpnInfoBean) {
            Logger.info(logTag, " (wg0) [+] disconnected " + vpnInfoBean);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mVpnManager = new VpnManagerImpl(this, statusListener, null);
        ScreenReceiver.register(this);
        NetworkUtils.registerNetworkChangedListener(this);
    }

    @Override
    public void onDestroy() {
        NetworkUtils.unregisterNetworkChangedListener(this);
        super.onDestroy();
    }

    @Override
    public void onConnected(NetworkUtils.NetworkType type) {
        mVpnManager.onNetworkConnected();
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with SERVICE_INTERFACE to revoke; the app binds with its explicit intent.
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return mVpnManager;
    }

    /**
     * Reconnects the current session on a worker thread, with the node list fetched and pinged
     * again first (a break the tunnel reports, a tunnel refresh, a retry that is due now).
     */
    public void reConnectVpn() {
        VpnInfoBean status = mVpnManager.getVpnStatus();
        if (status != null) {
            ThreadUtils.runOnWorkerThread(new RunnableDispatcher(19, this, status));
        }
    }

    /** Reconnects the tunnel's session with its node list fetched and pinged again (RunnableDispatcher kind 19). */
    public static void applyVpnInfo(VpnInfoBean status, WgaVpnService service) {
        service.mVpnManager.reConnectVpnWithNewLocations();
    }

    /** The user or another VPN app took the VPN away: the tunnel goes down as a user break. */
    @Override
    public void onRevoke() {
        Logger.info(logTag, " (wg0) [+] onRevoke");
        mVpnManager.disconnectVpn(null);
        super.onRevoke();
    }
}
