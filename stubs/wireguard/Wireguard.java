// Stand-in for the native WireGuard tunnel library (a gomobile binding, package `wireguard`, not
// published on any registry). No real tunnel: this file holds only what the app calls.
// turnOn sends one 0x81 ping frame to the node's VPN port (UDP, or TCP for protocol mode 1) as
// the handshake; the handshake completes when the node answers, and every frame the node answers
// (one a second while on) counts as traffic. Once the handshake is complete, two keep-alive frames
// in a row that the node leaves unanswered are a break, which the tunnel reports once through
// TunOperatorIfs.reConnect(). The node is the stand-in node (standin.VpnNodeServer).
// aesCFBDecrypt really decrypts: base64 of a 16-byte IV followed by AES/CFB ciphertext, with
// SHARED_KEY, the key the stand-in server encrypts hidden Wi-Fi passwords with.
package wireguard;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class Wireguard {
    public static final byte[] SHARED_KEY = "stand-in-aes-key".getBytes(StandardCharsets.UTF_8);

    /** Returns "" when the input is not such a ciphertext. */
    public static String aesCFBDecrypt(String encrypted) {
        try {
            byte[] data = Base64.getDecoder().decode(encrypted);
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SHARED_KEY, "AES"),
                    new IvParameterSpec(Arrays.copyOf(data, 16)));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** The tunnel's own IPv4 address, set when the tunnel is turned on. */
    public static String vpnTunnelIpV4;

    private static volatile Thread pinger;
    private static volatile long sendTime;
    private static volatile long completeTime;
    private static volatile long netType;
    private static volatile long lastRxTimestamp;
    private static volatile long sendBytes;
    private static volatile long receiveBytes;
    private static volatile long keepaliveCount;
    private static volatile long startedAt;
    private static int seq;
    private static final int BREAK_AFTER_MISSED = 2;

    /** Starts the stand-in tunnel towards ip:port; 0 when started. protocolMode 1 is TCP only. */
    public static synchronized long turnOn(String ip, long port, long protocolMode, TunOperatorIfs tun) {
        turnOff();
        sendTime = 0;
        completeTime = 0;
        sendBytes = 0;
        receiveBytes = 0;
        lastRxTimestamp = 0;
        netType = protocolMode == 1 ? 1 : 0;
        startedAt = System.currentTimeMillis();
        Thread thread = new Thread(() -> {
            int missed = 0;
            while (pinger == Thread.currentThread()) {
                boolean answered = ping(ip, (int) port, netType == 1, 13, 12, 1000);
                missed = answered || completeTime == 0 ? 0 : missed + 1;
                if (missed == BREAK_AFTER_MISSED && tun != null && pinger == Thread.currentThread()) {
                    tun.reConnect();
                }
                if (sendTime == 0) {
                    sendTime = System.nanoTime();
                }
                if (answered && completeTime == 0) {
                    completeTime = System.nanoTime();
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "wireguard-stand-in");
        thread.setDaemon(true);
        pinger = thread;
        thread.start();
        return 0;
    }

    public static synchronized void turnOff() {
        Thread thread = pinger;
        pinger = null;
        if (thread != null) {
            thread.interrupt();
        }
        vpnTunnelIpV4 = null;
    }

    /** One 0x81 frame of the given type and body size; true when the node echoed type and seq. */
    private static boolean ping(String ip, int port, boolean tcp, int type, int bodySize, int timeoutMs) {
        int mySeq;
        synchronized (Wireguard.class) {
            mySeq = ++seq;
        }
        ByteBuffer frame = ByteBuffer.allocate(12 + bodySize).order(ByteOrder.LITTLE_ENDIAN);
        frame.put(0, (byte) 0x81);
        frame.put(6, (byte) type);
        frame.putInt(8, mySeq);
        byte[] out = frame.array();
        byte[] in = new byte[8192];
        int got;
        try {
            if (tcp) {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(ip, port), timeoutMs);
                    socket.setSoTimeout(timeoutMs);
                    OutputStream os = socket.getOutputStream();
                    os.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(out.length).array());
                    os.write(out);
                    DataInputStream is = new DataInputStream(socket.getInputStream());
                    byte[] len = new byte[4];
                    is.readFully(len);
                    got = ByteBuffer.wrap(len).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    is.readFully(in, 0, got);
                }
            } else {
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setSoTimeout(timeoutMs);
                    socket.send(new DatagramPacket(out, out.length, InetAddress.getByName(ip), port));
                    DatagramPacket reply = new DatagramPacket(in, in.length);
                    socket.receive(reply);
                    got = reply.getLength();
                }
            }
        } catch (Exception e) {
            return false;
        }
        sendBytes += out.length;
        ByteBuffer reply = ByteBuffer.wrap(in, 0, got).order(ByteOrder.LITTLE_ENDIAN);
        boolean ok = got >= 12 && (in[0] & 0xff) == 0x81 && reply.getInt(8) == mySeq;
        if (ok) {
            receiveBytes += got;
            lastRxTimestamp = System.currentTimeMillis();
            keepaliveCount++;
        }
        return ok;
    }

    /** "send=<ns>;complete=<ns>" (0 = not yet); "" while no tunnel is on. */
    public static String getHandshakeStat() {
        if (pinger == null) {
            return "";
        }
        return "send=" + sendTime + ";complete=" + completeTime;
    }

    /** 0 = UDP, 1 = TCP. */
    public static long getVpnNetType() {
        return netType;
    }

    public static double getVpnSendBytes() {
        return sendBytes;
    }

    public static double getVpnReceiveBytes() {
        return receiveBytes;
    }

    public static double getVpnSendQps() {
        return rate(sendBytes);
    }

    public static double getVpnReceiveQps() {
        return rate(receiveBytes);
    }

    private static double rate(long bytes) {
        long seconds = Math.max(1, (System.currentTimeMillis() - startedAt) / 1000);
        return pinger == null ? 0 : (double) bytes / seconds;
    }

    /** True once the tunnel has been started and is down again or never completed its handshake. */
    public static boolean isBreak() {
        return pinger == null || completeTime == 0;
    }

    /** Wall-clock time (ms) of the last frame received from the node; 0 = none. */
    public static long getVpnLastRxTimestamp() {
        return lastRxTimestamp;
    }

    public static void resetVpnLastRxTimestamp() {
        lastRxTimestamp = 0;
    }

    public static void checkMetrics() {
    }

    public static void reHandshake() {
        completeTime = 0;
        sendTime = 0;
    }

    public static String switchToUdp() {
        netType = 0;
        return "0";
    }

    public static String switchToTcp() {
        netType = 1;
        return "0";
    }

    /** Sends a UDP MTU probe (type 8) of mtu + 32 body bytes to ip:port; true when answered. */
    public static boolean mtuDetect(String tunnelIp, String ip, int port, int mtu) {
        return ping(ip, port, false, 8, mtu + 32, 2000);
    }

    /** No intranet behind the stand-in tunnel: never reached. */
    public static boolean sendIntranetDetect(String hostPort, String base64Frame, int timeout) {
        return false;
    }

    public static long gedAndResetKeepaliveCount() {
        long count = keepaliveCount;
        keepaliveCount = 0;
        return count;
    }

    /** TAI64N label of now: 8 bytes seconds + 2^62, 4 bytes nanoseconds, as 24 hex digits. */
    public static String getTAI64NTimestamp() {
        long millis = System.currentTimeMillis();
        return String.format("%016x%08x", (millis / 1000) + (1L << 62), (millis % 1000) * 1000000L);
    }

    /** The addresses of host, ';'-joined; "" when it does not resolve. */
    public static String dnsNslookup(String host) {
        try {
            List<String> ips = new ArrayList<>();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ips.add(address.getHostAddress());
            }
            return String.join(";", ips);
        } catch (Exception e) {
            return "";
        }
    }
}
