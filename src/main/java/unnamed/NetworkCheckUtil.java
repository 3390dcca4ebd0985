package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.ProxyInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/** Probes and facts for the network diagnosis. */
public final class NetworkCheckUtil {
    private NetworkCheckUtil() {
    }

    /** Puts the system HTTP proxy, if one is set, as "proxy_ip" and "proxy_port". */
    public static void fillProxyMap(Map<String, String> proxyMap) {
        String host = System.getProperty("http.proxyHost");
        if (!TextUtils.isEmpty(host)) {
            proxyMap.put("proxy_ip", host);
            proxyMap.put("proxy_port", System.getProperty("http.proxyPort"));
        }
    }

    /** The PAC file URL of the system proxy, or null. */
    public static String getPacFile(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ProxyInfo proxy = manager == null ? null : manager.getDefaultProxy();
        if (proxy == null) {
            return null;
        }
        Uri pac = proxy.getPacFileUrl();
        return pac == null || Uri.EMPTY.equals(pac) ? null : pac.toString();
    }

    /** Whether the active network has been validated as reaching the internet. */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager == null ? null : manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /** Addresses of every interface that is up and not loopback. */
    public static ArrayList<String> getIpList(Context context) {
        ArrayList<String> list = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    String text = address.getHostAddress();
                    int scope = text.indexOf('%');
                    list.add(scope < 0 ? text : text.substring(0, scope));
                }
            }
        } catch (Exception e) {
            Logger.e("NetworkCheckUtil", "getIpList failed", e);
        }
        return list;
    }

    /** DNS servers of the active network. */
    public static ArrayList<String> getDnsList(Context context) {
        ArrayList<String> list = new ArrayList<>();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager == null ? null : manager.getActiveNetwork();
        LinkProperties properties = network == null ? null : manager.getLinkProperties(network);
        if (properties != null) {
            for (InetAddress dns : properties.getDnsServers()) {
                list.add(dns.getHostAddress());
            }
        }
        return list;
    }

    /**
     * Time in ms of a TCP connect to the URL's host and port (default 443 for https, else 80),
     * as text; null when the URL is malformed or the connect fails within 3 s.
     */
    public static String telnet(String url) {
        try {
            URL parsed = new URL(url);
            int port = parsed.getPort() != -1 ? parsed.getPort() : ("https".equalsIgnoreCase(parsed.getProtocol()) ? 443 : 80);
            long start = System.currentTimeMillis();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(parsed.getHost(), port), 3000);
            }
            return String.valueOf(System.currentTimeMillis() - start);
        } catch (Exception e) {
            Logger.e("NetworkCheckUtil", "telnet failed url=" + url, e);
            return null;
        }
    }
}
