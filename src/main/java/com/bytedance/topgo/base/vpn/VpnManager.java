package com.bytedance.topgo.base.vpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.bytedance.topgo.bean.HandshakeStatusBean;
import com.bytedance.topgo.bean.VpnInfoBean;

/**
 * The binder interface of WgaVpnService (written by hand in the form the AIDL tool gives). The
 * service runs in the app's process, so asInterface hands back the service's own Stub and no call
 * is parcelled.
 */
public interface VpnManager extends IInterface {
    VpnInfoBean getVpnStatus() throws RemoteException;

    VpnInfoBean connectVpn(VpnInfoBean vpnInfoBean) throws RemoteException;

    VpnInfoBean changeLocation(VpnInfoBean vpnInfoBean) throws RemoteException;

    VpnInfoBean changeMode() throws RemoteException;

    boolean disconnectVpn(VpnInfoBean vpnInfoBean) throws RemoteException;

    VpnInfoBean reConnectVpn(VpnInfoBean vpnInfoBean) throws RemoteException;

    void checkAndRetryReConnect() throws RemoteException;

    HandshakeStatusBean getHandshakeStatus() throws RemoteException;

    boolean checkVpnServer(String apiIp, String apiPort) throws RemoteException;

    boolean isVpnOk() throws RemoteException;

    void onNetworkConnected() throws RemoteException;

    abstract class Stub extends Binder implements VpnManager {
        private static final String DESCRIPTOR = "com.bytedance.topgo.base.vpn.VpnManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local Stub behind the binder; null for a binder of another process. */
        public static VpnManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof VpnManager ? (VpnManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
