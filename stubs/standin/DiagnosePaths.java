// Stand-in of the management server's network-diagnosis paths (not the real service): the
// diagnose config (the sites the checks probe, all on this machine), the report each run sends,
// and the probe path those sites point at. Part of StandInServer, which delegates the paths here.
package standin;

import static standin.StandInServer.error;
import static standin.StandInServer.ok;
import static standin.StandInServer.quote;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class DiagnosePaths {
    private final StandInServer server;

    /** The sites of the public and private network checks: name -> URL; null: this server's probe path. */
    public final Map<String, String> publicSites = Collections.synchronizedMap(new LinkedHashMap<>(Collections.singletonMap("Public site", null)));
    public final Map<String, String> privateSites = Collections.synchronizedMap(new LinkedHashMap<>(Collections.singletonMap("Intranet", null)));
    public volatile boolean privateNetworkEnable = true;
    /** Whether the private network check needs the VPN connected (else it is skipped). */
    public volatile boolean privateNetworkNeedsVpn = false;
    /** The reports received, the JSON array text of each. */
    public final List<String> reports = new CopyOnWriteArrayList<>();
    /** The methods of the probe requests received, in order. */
    public final List<String> probes = new CopyOnWriteArrayList<>();
    /** How long the next probes wait before they answer, in ms, one value each (then none). */
    public final Queue<Long> probeDelaysMs = new ConcurrentLinkedQueue<>();

    DiagnosePaths(StandInServer server) {
        this.server = server;
    }

    /** This server's probe path, which answers 200 to GET and HEAD. */
    public String probeUrl() {
        return "https://" + server.hostPort() + "/api/v1/diagnose/probe";
    }

    /** An address on 127.0.0.1 where nothing listens: a port the system gave out and that is closed again. */
    public static String unreachableUrl() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "https://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    MockResponse answer(String path, RecordedRequest request, String body) {
        switch (path) {
            case "/api/v1/diagnose/config":
                return ok("{\"public_network\":" + sites(publicSites) + ",\"private_network\":" + sites(privateSites)
                        + ",\"private_network_enable\":" + privateNetworkEnable
                        + ",\"private_network_enable_with_vpn\":" + privateNetworkNeedsVpn
                        + ",\"self_check_url\":" + quote(probeUrl()) + "}");
            case "/api/v1/diagnose/report": {
                int entries = topLevelObjects(body);
                if (entries < 0) {
                    return error(400, "a JSON array of check entries expected");
                }
                reports.add(body);
                return ok("{\"id\":" + reports.size() + ",\"entries\":" + entries + "}");
            }
            default:
                probes.add(request.getMethod());
                Long delay = probeDelaysMs.poll();
                MockResponse probe = "HEAD".equals(request.getMethod()) ? new MockResponse() : new MockResponse().setBody("ok");
                return probe.setHeadersDelay(delay == null ? 0 : delay, TimeUnit.MILLISECONDS);
        }
    }

    private String sites(Map<String, String> sites) {
        List<String> items = new ArrayList<>();
        synchronized (sites) {
            for (Map.Entry<String, String> site : sites.entrySet()) {
                String url = site.getValue() == null ? probeUrl() : site.getValue();
                items.add("{\"name\":" + quote(site.getKey()) + ",\"url\":" + quote(url) + "}");
            }
        }
        return "[" + String.join(",", items) + "]";
    }

    /** The number of objects directly inside the top-level JSON array, or -1 when the text is no array. */
    private static int topLevelObjects(String json) {
        String text = json.trim();
        if (!text.startsWith("[") || !text.endsWith("]")) {
            return -1;
        }
        int depth = 0;
        int count = 0;
        boolean inString = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                if (c == '{' && depth == 1) {
                    count++;
                }
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            }
        }
        return depth == 0 ? count : -1;
    }

}
