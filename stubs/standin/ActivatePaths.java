// Stand-in of the activation and SPA parts of the company's server, for StandInServer (not the real
// services). Activation: the company code is matched to this server (its host, SPA port and
// certificate) and the privacy text is answered; the same answers come over plain HTTP from a
// second server that stands for the activation service a fresh install asks (directoryUrl()), since
// the app does not trust this server's certificate before activation. SPA: the knock on the SPA
// port (this server's port) tells whether SPA is on and hands out the algorithm and secret; an auth
// is accepted only when its sign is the HMAC, with that algorithm and secret, of a known auth code
// and the auth's timestamp. Both SPA replies are protobuf (KnockBean.response).
package standin;

import static standin.StandInServer.quote;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class ActivatePaths {
    /** The reply code of a refused SPA auth. */
    public static final int SPA_REFUSED = 10110711;

    private final StandInServer server;
    private MockWebServer directory;

    /** The privacy text shown before activation; not shown when disabled. */
    public volatile String privacyText = "Example Corp processes your device and account data to give you access.";
    public volatile boolean privacyEnable = true;
    /** What the SPA knock hands out: a JCA MAC algorithm and a secret made per server. */
    public volatile String spaAlg = "HmacSHA256";
    public final String spaSecret = UUID.randomUUID().toString().replace("-", "");

    ActivatePaths(StandInServer server) {
        this.server = server;
    }

    MockResponse answer(String path, RecordedRequest request, String body) {
        switch (path) {
            case "/api/activate/match": {
                String code = request.getRequestUrl().queryParameter("code");
                String company = code == null ? null : code.toLowerCase(Locale.ROOT);
                String name = company == null ? null : server.companies.get(company);
                if (name == null) {
                    return envelope(10404, "unknown activation code", null);
                }
                return envelope(0, "ok", "{\"name\":" + quote(name) + ",\"domain\":" + quote(server.hostPort())
                        + ",\"backup_domain\":" + quote(server.backupDomains.getOrDefault(company, ""))
                        + ",\"enable_backup_domain\":" + server.backupEnabled.getOrDefault(company, false) + ",\"enable_spa\":" + server.spaEnable + ",\"spa_port\":\"" + server.server.getPort() + "\","
                        + "\"enable_self_signed\":true,\"self_signed_cert\":" + quote(server.certificatePem()) + "}");
            }
            case "/api/activate/privacy":
                return envelope(0, "ok", "{\"enable\":" + privacyEnable + ",\"content\":" + quote(privacyText) + ",\"version\":1}");
            case "/api/spa/knock":
                return knock(0);
            case "/api/spa/auth":
                return knock(server.spaEnable && !authorised(body) ? SPA_REFUSED : 0);
            default:
                return null;
        }
    }

    /** Whether sign = hex(MAC(secret, code + ":" + timestamp)) for one of the known auth codes. */
    private boolean authorised(String body) {
        Matcher ts = Pattern.compile("\"timestamp\"\\s*:\\s*(\\d+)").matcher(body);
        Matcher sign = Pattern.compile("\"sign\"\\s*:\\s*\"([0-9a-f]+)\"").matcher(body);
        if (!ts.find() || !sign.find()) {
            return false;
        }
        try {
            for (String code : server.spaCodes) {
                Mac mac = Mac.getInstance(spaAlg);
                mac.init(new SecretKeySpec(spaSecret.getBytes(StandardCharsets.UTF_8), spaAlg));
                byte[] expected = mac.doFinal((code + ":" + ts.group(1)).getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (byte b : expected) {
                    hex.append(String.format("%02x", b));
                }
                if (hex.toString().equals(sign.group(1))) {
                    return true;
                }
            }
        } catch (GeneralSecurityException e) {
            return false;
        }
        return false;
    }

    /** response { code = 1; data { enable = 1; alg_info { alg = 1; secret = 2 } = 2 } = 2 }. */
    private MockResponse knock(int code) {
        Buffer algInfo = new Buffer();
        field(algInfo, 1, spaAlg.getBytes(StandardCharsets.UTF_8));
        field(algInfo, 2, spaSecret.getBytes(StandardCharsets.UTF_8));
        Buffer data = new Buffer().writeByte(0x08).writeByte(server.spaEnable ? 1 : 0);
        field(data, 2, algInfo.readByteArray());
        Buffer reply = new Buffer().writeByte(0x08);
        varint(reply, code & 0xffffffffL);
        field(reply, 2, data.readByteArray());
        return new MockResponse().setHeader("Content-Type", "application/x-protobuf").setBody(reply);
    }

    private static void field(Buffer out, int number, byte[] bytes) {
        out.writeByte(number << 3 | 2);
        varint(out, bytes.length);
        out.write(bytes);
    }

    private static void varint(Buffer out, long v) {
        for (; v >= 0x80; v >>>= 7) {
            out.writeByte((int) (v & 0x7f) | 0x80);
        }
        out.writeByte((int) v);
    }

    /** The activation service over plain HTTP (started on first use): "http://127.0.0.1:port". */
    public synchronized String directoryUrl() throws IOException {
        if (directory == null) {
            directory = new MockWebServer();
            directory.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                    String path = request.getRequestUrl() == null ? "" : request.getRequestUrl().encodedPath();
                    if (!path.startsWith("/api/activate/")) {
                        return envelope(404, "unknown path " + path, null).setResponseCode(404);
                    }
                    return server.server.getDispatcher().dispatch(request);
                }
            });
            directory.start(InetAddress.getByName("127.0.0.1"), 0);
        }
        return "http://" + directory.getHostName() + ":" + directory.getPort();
    }

    synchronized void shutdown() {
        if (directory != null) {
            StandInServer.stop(directory);
        }
    }

    private static MockResponse envelope(int code, String message, String dataJson) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody("{\"code\":" + code + ",\"message\":" + quote(message) + (dataJson == null ? "" : ",\"data\":" + dataJson) + "}");
    }

}
