// Stand-in of a VPN node of the company's VPN (not the real service), on 127.0.0.1:
// - HTTPS (okhttp's MockWebServer with StandInServer's certificate) on the node's API port:
//   POST /vpn/conn (the tunnel configuration; scripted refusals with code 1010 or another code;
//   with otpSecret set, a missing or wrong one-time code is refused, see OtpPaths),
//   GET /vpn/ping ({"code":0}, after the node's latency), POST /vpn/report (keep-alive report type
//   100 / disconnect 101; answers code 1000 with a reason once the node is told to kick the session
//   out), GET /vpn/export (a cloud node's exits); every /vpn/conn body is recorded;
// - UDP and TCP on the node's VPN port: the 0x81 probes (ping, MTU, handshake) are answered with
//   the 12-byte 0x81 header carrying the same sequence number (TCP frames with a 4-byte
//   little-endian length prefix); a node that lost its session answers none until the next
//   /vpn/conn.
// StandInServer answers /api/vpn/list with vpnList(): every node started in this JVM.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;

public final class VpnNodeServer {
    private static final List<VpnNodeServer> NODES = new CopyOnWriteArrayList<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public final int id = NEXT_ID.getAndIncrement();
    public final String name;
    /** 0 UDP, 1 TCP, 2 both (the dot's protocol_mode). */
    public final int protocolMode;
    public final MockWebServer api = new MockWebServer();
    private final ServerSocket tcp;
    private final DatagramSocket udp;

    /** Answers to the next /vpn/conn requests, in order, as {code, message}; then success. */
    public final ConcurrentLinkedQueue<Object[]> connAnswers = new ConcurrentLinkedQueue<>();
    /** Set: the next keep-alive report is answered with code 1000 and this reason. */
    public volatile String kickOutReason;
    public final AtomicInteger connRequests = new AtomicInteger();
    public final List<String> reports = new CopyOnWriteArrayList<>();
    public final AtomicInteger probes = new AtomicInteger();
    /** The user's OTP seed (base32): set, /vpn/conn needs the current code of it (OtpPaths). */
    public volatile String otpSecret;
    /** The dot's mode as the list gives it: 0 full and split, 1 split only, 2 full only. */
    public volatile int mode;
    /** A cloud node (dot type "cloud") answers /vpn/export with these exits, id to name. */
    public volatile boolean cloud;
    public final Map<Integer, String> exports = new LinkedHashMap<>();
    /** The dot's auto_disconnect_setting object (JSON), or null. */
    public volatile String autoDisconnectSetting;
    /** How long the node takes to answer /vpn/ping (its latency). */
    public volatile long pingDelayMs;
    public final AtomicInteger pings = new AtomicInteger();
    /** The bodies of the /vpn/conn requests, in order (mode, export_id, public_key, ...). */
    public final List<String> conns = new CopyOnWriteArrayList<>();
    /** Set: keep-alive reports wait for it before they are answered. */
    public volatile CountDownLatch holdReports;
    private volatile boolean sessionLost;

    private VpnNodeServer(String name, int protocolMode) throws IOException {
        this.name = name;
        this.protocolMode = protocolMode;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        ServerSocket tcpSocket = null;
        DatagramSocket udpSocket = null;
        for (int i = 0; i < 20 && udpSocket == null; i++) {
            tcpSocket = new ServerSocket(0, 50, loopback);
            try {
                udpSocket = new DatagramSocket(tcpSocket.getLocalPort(), loopback);
            } catch (SocketException e) {
                tcpSocket.close();
            }
        }
        if (udpSocket == null) {
            throw new IOException("no port free for both TCP and UDP");
        }
        tcp = tcpSocket;
        udp = udpSocket;
    }

    public static VpnNodeServer start(String name) throws IOException {
        return start(name, 0);
    }

    public static VpnNodeServer start(String name, int protocolMode) throws IOException {
        VpnNodeServer node = new VpnNodeServer(name, protocolMode);
        HandshakeCertificates tls = new HandshakeCertificates.Builder()
                .heldCertificate(StandInServer.certificate())
                .build();
        node.api.useHttps(tls.sslSocketFactory(), false);
        node.api.setDispatcher(node.new Answers());
        node.api.start(InetAddress.getByName("127.0.0.1"), 0);
        node.daemon("vpn-node-udp", node::serveUdp);
        node.daemon("vpn-node-tcp", node::serveTcp);
        NODES.add(node);
        return node;
    }

    public int apiPort() {
        return api.getPort();
    }

    public int vpnPort() {
        return tcp.getLocalPort();
    }

    /** The node forgets the tunnel's session: probes go unanswered until the next /vpn/conn. */
    public void loseSession() {
        sessionLost = true;
    }

    public void shutdown() throws IOException {
        NODES.remove(this);
        udp.close();
        tcp.close();
        api.shutdown();
    }

    /** The dot of this node as /api/vpn/list gives it. */
    public String dotJson() {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"display_name\":\"" + name + "\","
                + "\"ip\":\"127.0.0.1\",\"vpn_port\":" + vpnPort() + ",\"api_port\":" + apiPort() + ","
                + "\"protocol_mode\":" + protocolMode + ",\"mode\":" + mode + ",\"timeout\":5,\"reconnect\":true"
                + (cloud ? ",\"type\":\"cloud\"" : "")
                + (autoDisconnectSetting == null ? "" : ",\"auto_disconnect_setting\":" + autoDisconnectSetting) + "}";
    }

    /** The answer to GET /api/vpn/list: the dots of every node started in this JVM. */
    public static MockResponse vpnList() {
        List<String> dots = new ArrayList<>();
        for (VpnNodeServer node : NODES) {
            dots.add(node.dotJson());
        }
        return json(200, "{\"code\":0,\"message\":\"ok\",\"data\":[" + String.join(",", dots) + "]}");
    }

    private static MockResponse json(int status, String body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    private static String error(int code, String message) {
        return "{\"code\":" + code + ",\"message\":\"" + message.replace("\"", "'") + "\"}";
    }

    private final class Answers extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String path = request.getRequestUrl() == null ? "" : request.getRequestUrl().encodedPath();
            String body = request.getBody().clone().readString(StandardCharsets.UTF_8);
            switch (path) {
                case "/vpn/conn":
                    return conn(body);
                case "/vpn/ping":
                    pings.incrementAndGet();
                    return json(200, "{\"code\":0}").setHeadersDelay(pingDelayMs, TimeUnit.MILLISECONDS);
                case "/vpn/export":
                    return exportList();
                case "/vpn/report":
                    return report(body);
                default:
                    return json(404, error(404, "unknown path " + path));
            }
        }
    }

    private MockResponse exportList() {
        if (!cloud) {
            return json(200, error(404, "not a cloud node"));
        }
        List<String> items = new ArrayList<>();
        for (Map.Entry<Integer, String> export : exports.entrySet()) {
            items.add("{\"id\":" + export.getKey() + ",\"name\":\"" + export.getValue() + "\",\"default\":"
                    + items.isEmpty() + ",\"status_code\":0}");
        }
        return json(200, "{\"code\":0,\"message\":\"ok\",\"data\":{\"exports\":[" + String.join(",", items) + "]}}");
    }

    private MockResponse conn(String body) {
        connRequests.incrementAndGet();
        conns.add(body);
        sessionLost = false;
        Object[] scripted = connAnswers.poll();
        if (scripted != null) {
            return json(200, error((Integer) scripted[0], (String) scripted[1]));
        }
        String otpRefusal = OtpPaths.nodeRefusal(otpSecret, body);
        if (otpRefusal != null) {
            return json(200, otpRefusal);
        }
        if (!body.contains("\"public_key\"")) {
            return json(200, error(400, "public_key missing"));
        }
        byte[] key = new byte[32];
        key[0] = (byte) id;
        String data = "{\"ip\":\"10.8.0." + (1 + id) + "\",\"ipv6\":\"fd00::" + (1 + id) + "\","
                + "\"ip_mask\":32,\"public_key\":\"" + Base64.getEncoder().encodeToString(key) + "\","
                + "\"setting\":{\"vpn_mtu\":1380,\"vpn_dns\":\"10.8.0.1\"}}";
        return json(200, "{\"code\":0,\"message\":\"ok\",\"data\":" + data + "}");
    }

    private MockResponse report(String body) {
        reports.add(body);
        CountDownLatch hold = holdReports;
        if (hold != null && body.contains("\"type\":100")) {
            try {
                hold.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        String reason = kickOutReason;
        if (reason != null && body.contains("\"type\":100")) {
            kickOutReason = null;
            return json(200, error(1000, reason));
        }
        return json(200, "{\"code\":0,\"message\":\"ok\"}");
    }

    /** The reply to a 0x81 frame: its 12-byte header with bytes 4..5 cleared; null when not 0x81. */
    private byte[] answer(byte[] frame, int length) {
        if (length < 12 || (frame[0] & 0xff) != 0x81 || sessionLost) {
            return null;
        }
        probes.incrementAndGet();
        byte[] reply = new byte[12];
        System.arraycopy(frame, 0, reply, 0, 12);
        reply[4] = 0;
        reply[5] = 0;
        return reply;
    }

    private void serveUdp() {
        byte[] buffer = new byte[65535];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                byte[] reply = answer(packet.getData(), packet.getLength());
                if (reply != null) {
                    udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed, or one bad datagram
            }
        }
    }

    private void serveTcp() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                daemon("vpn-node-tcp-conn", () -> serveConnection(socket));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serveConnection(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] len = new byte[4];
                in.readFully(len);
                int length = ByteBuffer.wrap(len).order(ByteOrder.LITTLE_ENDIAN).getInt();
                if (length <= 0 || length > 65535) {
                    return;
                }
                byte[] frame = new byte[length];
                in.readFully(frame);
                byte[] reply = answer(frame, length);
                if (reply == null) {
                    return;
                }
                ByteBuffer framed = ByteBuffer.allocate(4 + reply.length).order(ByteOrder.LITTLE_ENDIAN);
                framed.putInt(reply.length).put(reply);
                out.write(framed.array());
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private void daemon(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }
}
