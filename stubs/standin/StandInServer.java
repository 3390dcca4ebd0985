// Stand-in of the company's management and sign-in server (not the real service): okhttp's
// MockWebServer over HTTPS with a certificate it makes itself (okhttp-tls HeldCertificate, for
// 127.0.0.1 and localhost), and a Dispatcher that computes each answer from the request and a
// little in-memory state. Answers come in the app's BaseResponse envelope
// {"code":0,"message":"ok","data":...}; a non-zero code is an error envelope.
// Runs in-process from a test (StandInServer.start()) or as a program (main) on 127.0.0.1.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class StandInServer {
    /** The root key (version 1) that the app signs requests with (the "Sign" header). */
    public static final String SIGN_ROOT_KEY_V1 = "corplink-http-sign-root-key-v1";

    private static HeldCertificate certificate;

    public final MockWebServer server = new MockWebServer();

    // state
    /** What /api/disaster/check reports: the role of this server and whether it is healthy. */
    public volatile String role = "leader";
    public volatile boolean healthy = true;
    /** APM events received, one JSON text each. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** Names and sizes of uploaded log files. */
    public final Map<String, Long> uploadedLogs = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Passkeys: id -> name, with their credential ids. */
    private final Map<Integer, String[]> credentials = new LinkedHashMap<>();
    private final List<String> sessions = new CopyOnWriteArrayList<>();
    private int nextCredentialId = 1;

    /** One certificate per JVM, so clients that trust it keep reaching any stand-in started later. */
    public static synchronized HeldCertificate certificate() {
        if (certificate == null) {
            certificate = new HeldCertificate.Builder()
                    .commonName("stand-in server")
                    .addSubjectAlternativeName("127.0.0.1")
                    .addSubjectAlternativeName("localhost")
                    .build();
        }
        return certificate;
    }

    /** The certificate as PEM, as activation stores it ("self_signed_cert"). */
    public String certificatePem() {
        return certificate().certificatePem();
    }

    public static StandInServer start() throws IOException {
        return start(0);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer();
        HandshakeCertificates tls = new HandshakeCertificates.Builder()
                .heldCertificate(certificate())
                .build();
        standIn.server.useHttps(tls.sslSocketFactory(), false);
        standIn.server.setDispatcher(standIn.new Answers());
        standIn.server.start(InetAddress.getByName("127.0.0.1"), port);
        return standIn;
    }

    /** host:port, as activation stores it ("activate_host"). */
    public String hostPort() {
        return server.getHostName() + ":" + server.getPort();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private static MockResponse envelope(int code, String message, String dataJson) {
        String body = "{\"code\":" + code + ",\"message\":" + quote(message)
                + (dataJson == null ? "" : ",\"data\":" + dataJson) + "}";
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    private static MockResponse ok(String dataJson) {
        return envelope(0, "ok", dataJson);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Integer intField(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\\d+)").matcher(json);
        return m.find() ? Integer.valueOf(m.group(1)) : null;
    }

    private static String stringField(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private final class Answers extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String path = request.getRequestUrl() == null ? "" : request.getRequestUrl().encodedPath();
            String body = request.getBody().clone().readString(StandardCharsets.UTF_8);
            synchronized (StandInServer.this) {
                switch (path) {
                    case "/api/vpn/list":
                        return VpnNodeServer.vpnList();
                    case "/api/disaster/check":
                        return ok("{\"role\":" + quote(role) + ",\"is_healthy\":" + healthy + "}");
                    case "/api/v1/apm/events":
                        return events(body);
                    case "/api/v1/log/upload":
                        return logUpload(request, body);
                    case "/api/v1/fido/begin_registration":
                        return beginRegistration();
                    case "/api/v1/fido/finish_registration":
                        return finishRegistration(body);
                    case "/api/v1/fido/begin_login":
                        return ok(beginLogin());
                    case "/api/v1/fido/login/mfa/begin_verify":
                        return new MockResponse().setHeader("Content-Type", "application/json").setBody(beginLogin());
                    case "/api/v1/fido/finish_login":
                    case "/api/v1/fido/login/mfa/finish_verify":
                        return finishLogin(body);
                    case "/api/v1/fido/credential/list":
                        return credentialList();
                    case "/api/v1/fido/credential/update":
                        return credentialUpdate(body);
                    case "/api/v1/fido/credential/delete":
                        return credentialDelete(body);
                    default:
                        return envelope(404, "unknown path " + path, null).setResponseCode(404);
                }
            }
        }
    }

    private MockResponse events(String body) {
        Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(body.replaceFirst("^\\s*\\{\\s*\"events\"\\s*:", ""));
        int count = 0;
        while (m.find()) {
            events.add(m.group());
            count++;
        }
        if (count == 0) {
            return envelope(400, "no events", null);
        }
        return ok("{\"accepted\":" + count + "}");
    }

    private MockResponse logUpload(RecordedRequest request, String body) {
        String type = request.getHeader("Content-Type");
        Matcher m = Pattern.compile("filename=\"([^\"]+)\"").matcher(body);
        if (type == null || !type.startsWith("multipart/form-data") || !m.find()) {
            return envelope(400, "multipart file expected", null).setResponseCode(400);
        }
        uploadedLogs.put(m.group(1), request.getBodySize());
        return ok("{\"result\":\"ok\"}");
    }

    private MockResponse beginRegistration() {
        String challenge = UUID.randomUUID().toString();
        sessions.add(challenge);
        StringBuilder exclude = new StringBuilder();
        for (String[] credential : credentials.values()) {
            exclude.append(exclude.length() == 0 ? "" : ",")
                    .append("{\"id\":").append(quote(credential[1])).append(",\"type\":\"public-key\",\"transports\":[\"internal\"]}");
        }
        String bean = "{\"relying_party_entity\":{\"id\":\"1\",\"name\":\"Workplace\"},"
                + "\"user_entity\":{\"id\":\"dXNlcjE\",\"name\":\"user1\",\"display_name\":\"User One\"},"
                + "\"challenge\":" + quote(challenge) + ","
                + "\"credential_parameters\":[{\"type\":\"public-key\",\"algorithm\":-7}],"
                + "\"timeout\":60000,\"credential_exclude_list\":[" + exclude + "],"
                + "\"authenticator_selection\":{\"attachment\":\"platform\",\"resident_key\":\"required\",\"user_verification\":\"required\"},"
                + "\"attestation_preference\":\"none\",\"extensions\":{},"
                + "\"BaseResp\":{\"StatusCode\":0,\"StatusMessage\":\"ok\"}}";
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(bean);
    }

    private MockResponse finishRegistration(String body) {
        String rawId = stringField(body, "rawId");
        if (rawId == null) {
            return envelope(400, "rawId missing", null);
        }
        int id = nextCredentialId++;
        credentials.put(id, new String[]{"Passkey " + id, rawId});
        return ok("{\"id\":" + quote(rawId) + ",\"rawId\":" + quote(rawId) + ",\"type\":\"public-key\",\"transports\":[],\"result\":\"ok\"}");
    }

    private String beginLogin() {
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        return "{\"challenge\":" + quote(session) + ",\"rp_id\":\"127.0.0.1\",\"timeout\":60000,"
                + "\"user_verification\":\"required\",\"webauthn_session\":" + quote(session) + "}";
    }

    private MockResponse finishLogin(String body) {
        String session = stringField(body, "webauthn_session");
        if (session == null || !sessions.remove(session)) {
            return envelope(10401, "passkey session unknown or used", null);
        }
        return ok("{\"result\":\"success\"}");
    }

    private MockResponse credentialList() {
        List<String> items = new ArrayList<>();
        for (Map.Entry<Integer, String[]> e : credentials.entrySet()) {
            items.add("{\"id\":" + e.getKey() + ",\"name\":" + quote(e.getValue()[0])
                    + ",\"credential_id\":" + quote(e.getValue()[1]) + ",\"created_at\":0}");
        }
        return ok("[" + String.join(",", items) + "]");
    }

    private MockResponse credentialUpdate(String body) {
        Integer id = intField(body, "id");
        String name = stringField(body, "name");
        if (id == null || !credentials.containsKey(id) || name == null) {
            return envelope(10404, "credential not found", null);
        }
        credentials.get(id)[0] = name;
        return ok("{\"result\":\"ok\"}");
    }

    private MockResponse credentialDelete(String body) {
        Integer id = intField(body, "id");
        if (id == null || credentials.remove(id) == null) {
            return envelope(10404, "credential not found", null);
        }
        return ok("{\"result\":\"ok\"}");
    }

    /**
     * Runs the stand-in until the process ends: port from the first argument, else the system
     * property standin.port, else 8443.
     */
    public static void main(String[] args) throws Exception {
        StandInServer standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 8443));
        System.out.println("stand-in server on https://" + standIn.hostPort());
        System.out.println("activate_host=" + standIn.hostPort());
        System.out.println(standIn.certificatePem());
        Thread.currentThread().join();
    }
}
