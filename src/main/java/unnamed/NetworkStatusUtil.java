package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.utils.NetworkUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** State of the device's network connection. */
public final class NetworkStatusUtil {
    private NetworkStatusUtil() {
    }

    /** The network type as a receiver starts listening (the type a change is told from). */
    public static NetworkUtils.NetworkType prepare() {
        return NetworkUtils.getNetworkType(TopGoApplication.instance);
    }

    /** Whether the active network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether any network of the device runs over a VPN transport. */
    public static boolean isVpnTransportActive(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (Network network : manager.getAllNetworks()) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The device's own IPv4 address on its physical network: the first address of an interface
     * that is up, not loopback and not a tunnel. Null when there is none.
     */
    public static String getInternalIp() {
        List<String> ips = getInternalIps();
        return ips.isEmpty() ? null : ips.get(0);
    }

    /**
     * The device's own IPv4 addresses on its physical networks: those of the interfaces that are
     * up, not loopback and not tunnels, in the system's order.
     */
    public static List<String> getInternalIps() {
        List<String> ips = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = networkInterface.getName();
                if (!networkInterface.isUp() || networkInterface.isLoopback() || name.startsWith("tun") || name.startsWith("ppp")) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        ips.add(address.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("NetworkStatusUtil", "getInternalIp failed", e);
        }
        return ips;
    }
}
