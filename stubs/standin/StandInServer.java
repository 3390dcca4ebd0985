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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class StandInServer {
    /** The root key (version 1) that the app signs requests with (the "Sign" header). */
    public static final String SIGN_ROOT_KEY_V1 = "http-sign-root-key-v1";

    private static HeldCertificate certificate;

    public final MockWebServer server = new MockWebServer();

    // state
    /** What /api/disaster/check reports: the role of this server and whether it is healthy. */
    public volatile String role = "leader";
    public volatile boolean healthy = true;
    /** APM events received, each event of an upload whole, one JSON text each. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** Names and sizes of uploaded log files. */
    public final Map<String, Long> uploadedLogs = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Passkey registration, sign-in and management, and their state (PasskeyPaths). */
    public final PasskeyPaths passkey = new PasskeyPaths(this);

    // state of the main screen's requests
    /** Added to this server's clock in the HTTP Date header of /api/setting (the OTP clock offset). */
    public volatile long clockOffsetMs = 0;
    public volatile String tenantName = "Example Corp";
    public volatile boolean vpnEnable = true;
    /** Per-account VPN status; -1: none, the vpn_enable flag decides. */
    public volatile int vpnStatus = -1;
    public volatile String vpnDomain = "vpn.example.com";
    public volatile int vpnListRefreshDuration = 0;
    /** The latest app version; an update is offered when it differs from the app's (header "version"). */
    public volatile String latestVersion = null;
    public volatile String userName = "User One";
    public volatile String userEmail = "user1@example.com";
    public volatile String userId = "user1";
    /** The account's OTP seed (base32), answered as the otpauth URL of the login result. */
    public volatile String otpSecret = "JBSWY3DPEHPK3PXP";
    public volatile boolean otpNeedVerify = false;
    public volatile boolean passwordDisable = false;
    public volatile boolean signingEnable = false;
    public volatile boolean feedbackHidden = false;
    public volatile boolean apmEnable = true;
    public volatile int apmInterval = 60;
    public volatile int apmMaxReport = 50;
    public volatile boolean systemPushEnable = true;
    /** Activation codes this server knows: code -> company name (all point at this server). */
    public final Map<String, String> companies = Collections.synchronizedMap(new LinkedHashMap<>(Collections.singletonMap("example", "Example Corp")));
    /** Per activation code: the backup domain (host:port) the match hands out, and whether failover to it is on. */
    public final Map<String, String> backupDomains = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, Boolean> backupEnabled = Collections.synchronizedMap(new LinkedHashMap<>());
    public volatile boolean spaEnable = false;
    /** SPA auth codes that this server accepts. */
    public final List<String> spaCodes = new CopyOnWriteArrayList<>();
    public volatile String castAccessId = "cast-id";
    public volatile String castAccessKey = "cast-key";
    /** Agreements the user must sign again: key -> link; signing removes them. */
    public final Map<Integer, String> unsignedAgreements = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Device reports (JSON text each), push tokens, VPN disconnect reports, log collection results. */
    public final List<String> deviceReports = new CopyOnWriteArrayList<>();
    public final List<String> pushTokens = new CopyOnWriteArrayList<>();
    public final List<String> vpnDisconnectReports = new CopyOnWriteArrayList<>();
    public final List<String> logCollectResults = new CopyOnWriteArrayList<>();
    /** The device-ticket setting, or null when the tenant has none. */
    public volatile String ticketStrategyKey = null;
    public volatile int ticketToastType = 2;
    /** Application names on the home grid and lab (toolbox) links. */
    public final List<String> applications = new CopyOnWriteArrayList<>(Collections.singletonList("Wiki"));
    public final List<String> labLinks = new CopyOnWriteArrayList<>();
    /** Banner links; banner N's image is /banners/bN.png on this server (a small one-colour PNG). */
    public final List<String> banners = new CopyOnWriteArrayList<>();
    public final List<String> bannerClicks = new CopyOnWriteArrayList<>();
    public final List<String> securityChecks = new CopyOnWriteArrayList<>(Collections.singletonList("root"));
    /** Guest and employee Wi-Fi paths and their state (WifiPaths). */
    public final WifiPaths wifi = new WifiPaths(this);
    public volatile String mfaType = "otp";
    /** MFA push messages waiting for the user: message id -> title. */
    public final Map<String, String> mfaPushes = Collections.synchronizedMap(new LinkedHashMap<>());

    // state of sign-in
    /** Directory (LDAP) accounts: account -> password. */
    public final Map<String, String> ldapUsers = Collections.synchronizedMap(new LinkedHashMap<>(Collections.singletonMap("user1", "secret1")));
    /** Whether a password login must be followed by a second factor (email or SMS code). */
    public volatile boolean loginMfaRequired = true;
    /** The last code sent to each account (email and SMS alike). */
    public final Map<String, String> sentCodes = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The other sign-in paths and their state (SignInPaths). */
    public final SignInPaths signIn = new SignInPaths(this);
    /** Sign-in's account steps: new passwords, organisation unit, web page (AccountStepPaths). */
    public final AccountStepPaths accountSteps = new AccountStepPaths(this);
    /** Sign-in on another device by scan: the tokens and their answers (ScanLoginPaths). */
    public final ScanLoginPaths scanLogin = new ScanLoginPaths();

    /** The network diagnosis' paths and their state (config, reports). */
    public final DiagnosePaths diagnose = new DiagnosePaths(this);
    /** Activation and SPA paths and their state (ActivatePaths). */
    public final ActivatePaths activate = new ActivatePaths(this);

    /** The screen-casting paths and their state (rooms, room screens and their PINs). */
    public final CastPaths cast = new CastPaths(this);
    /** The settings and account screens' paths and their state (SettingsPaths). */
    public final SettingsPaths settings = new SettingsPaths(this);

    /** The app list's paths and their state (groups, search, icons, internal-IP reports). */
    public final AppListPaths appList = new AppListPaths(this);
    /** The push channel (WebSocket at PushPaths.PATH): messages a test sends, and what the app sends. */
    public final PushPaths push = new PushPaths();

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

    /** Stops both servers, each through stop(). */
    public void shutdown() {
        activate.shutdown();
        stop(server);
    }

    /**
     * Stops one server. A connection the app still holds open (its push channel, a call in
     * flight) past MockWebServer's wait is left to end on its own, as MockWebServer's own JUnit
     * rule does: it ends with the app, not with the test.
     */
    static void stop(MockWebServer mock) {
        try {
            mock.shutdown();
        } catch (IOException e) {
            System.err.println("stand-in shutdown: " + e.getMessage());
        }
    }

    static MockResponse envelope(int code, String message, String dataJson) {
        String body = "{\"code\":" + code + ",\"message\":" + quote(message)
                + (dataJson == null ? "" : ",\"data\":" + dataJson) + "}";
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    static MockResponse ok(String dataJson) {
        return envelope(0, "ok", dataJson);
    }

    static MockResponse error(int code, String message) {
        return envelope(code, message, null);
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static Integer intField(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\\d+)").matcher(json);
        return m.find() ? Integer.valueOf(m.group(1)) : null;
    }

    static String stringField(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private final class Answers extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String path = request.getRequestUrl() == null ? "" : request.getRequestUrl().encodedPath();
            String body = request.getBody().clone().readString(StandardCharsets.UTF_8);
            synchronized (StandInServer.this) {
                MockResponse settingsAnswer = settings.answer(path, request, body);
                if (settingsAnswer != null) {
                    return settingsAnswer;
                }
                MockResponse signInAnswer = signIn.answer(path, request, body);
                if (signInAnswer != null) {
                    return signInAnswer;
                }
                MockResponse stepAnswer = accountSteps.answer(path, request, body);
                if (stepAnswer != null) {
                    return stepAnswer;
                }
                MockResponse scanAnswer = scanLogin.answer(path, body);
                if (scanAnswer != null) {
                    return scanAnswer;
                }
                MockResponse wifiAnswer = wifi.answer(path, request, body);
                if (wifiAnswer != null) {
                    return wifiAnswer;
                }
                MockResponse appListAnswer = appList.answer(path, request, body);
                if (appListAnswer != null) {
                    return appListAnswer;
                }
                switch (path) {
                    case PushPaths.PATH:
                        return push.upgrade();
                    case "/api/vpn/list":
                        return VpnNodeServer.vpnList();
                    case "/api/disaster/check":
                        return ok("{\"role\":" + quote(role) + ",\"is_healthy\":" + healthy + "}");
                    case "/api/v1/apm/events":
                        return events(body);
                    case "/api/v1/log/upload":
                        return logUpload(request, body);
                    case "/api/v1/fido/begin_registration":
                    case "/api/v1/fido/finish_registration":
                    case "/api/v1/fido/begin_login":
                    case "/api/v1/fido/login/mfa/begin_verify":
                    case "/api/v1/fido/finish_login":
                    case "/api/v1/fido/login/mfa/finish_verify":
                    case "/api/v1/fido/credential/list":
                    case "/api/v1/fido/credential/update":
                    case "/api/v1/fido/credential/delete":
                        return passkey.answer(path, request, body);
                    case "/api/v2/mfa/code/send":
                    case "/api/v2/code/send":
                        return sendCode(body);
                    case "/api/v2/lookup":
                        return lookup(body);
                    case "/api/mfa/code/send":
                        return OtpPaths.sendCode(StandInServer.this, body);
                    case "/api/mfa/code/verify":
                        return OtpPaths.verifyCode(StandInServer.this, body);
                    case "/api/v1/diagnose/config":
                    case "/api/v1/diagnose/report":
                    case "/api/v1/diagnose/probe":
                        return diagnose.answer(path, request, body);
                    case "/api/v1/cast/rooms":
                    case "/api/v1/cast/device/activate":
                    case "/api/v1/cast/pin":
                        return cast.answer(path, request, body);
                    default:
                        MockResponse main = mainScreen(path, request, body);
                        if (main != null) {
                            return main;
                        }
                        return envelope(404, "unknown path " + path, null).setResponseCode(404);
                }
            }
        }
    }

    private MockResponse sendCode(String body) {
        String account = stringField(body, "account");
        if (account == null) {
            return envelope(400, "account missing", null);
        }
        sentCodes.put(account, String.format(Locale.ROOT, "%06d", new java.util.Random().nextInt(1_000_000)));
        return ok("{\"result\":\"success\"}");
    }

    /** How a known account signs in. */
    private MockResponse lookup(String body) {
        String account = stringField(body, "account");
        if (account == null || !ldapUsers.containsKey(account)) {
            return envelope(10003, "unknown account", null);
        }
        return ok("{\"auth\":[\"password\",\"email\",\"mobile\"],\"mfa\":true}");
    }

    private MockResponse events(String body) {
        JsonArray uploaded = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("events");
        if (uploaded == null || uploaded.size() == 0) {
            return envelope(400, "no events", null);
        }
        for (JsonElement event : uploaded) {
            events.add(event.toString());
        }
        return ok("{\"accepted\":" + uploaded.size() + "}");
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

    /** The main screen's requests; null for a path that is not one of them. */
    private MockResponse mainScreen(String path, RecordedRequest request, String body) {
        String method = request.getMethod();
        switch (path) {
            case "/api/setting":
                return setting(request);
            case "/api/user/info":
                return ok(userJson());
            case "/api/lab":
                return ok(labJson());
            case "/api/app/list":
                return ok(appList.appsJson(applications));
            case "/api/otp":
                return ok("{\"need_verify\":" + otpNeedVerify + ",\"timestamp\":" + (now() / 1000)
                        + ",\"url\":" + quote(otpSecret == null ? "" : "otpauth://totp/" + tenantName.replace(" ", "%20") + ":" + userEmail
                        + "?secret=" + otpSecret + "&issuer=" + tenantName.replace(" ", "%20") + "&algorithm=SHA1&digits=6&period=30") + "}");
            case "/api/tenant/config":
                return ok("{\"password_disable\":" + passwordDisable + accountSteps.tenantPasswordRule() + passkey.selfHelp() + ",\"signing_config\":{\"enable\":" + signingEnable
                        + ",\"algorithms\":[\"hmac-sha256\"],\"rules\":[{\"enable_signing\":" + signingEnable
                        + ",\"max_time_desync\":300,\"signing_input_params\":1,\"urls\":[\"/api/\"]}]}}");
            case "/api/feature/flags":
                return ok("{\"results\":[{\"flag_key\":\"common.config.client_feedback_hidden\",\"exist\":true,\"enabled\":" + feedbackHidden
                        + ",\"option\":{\"key\":\"hidden_feedback_entry\",\"name\":\"hidden\"}}]}");
            case "/api/banner": {
                List<String> items = new ArrayList<>();
                for (int i = 0; i < banners.size(); i++) {
                    items.add("{\"id\":\"b" + (i + 1) + "\",\"image\":" + quote("https://" + hostPort() + "/banners/b" + (i + 1) + ".png")
                            + ",\"link\":" + quote(banners.get(i)) + "}");
                }
                return ok("{\"id\":\"banner\",\"interval\":5,\"count\":" + banners.size() + ",\"items\":[" + String.join(",", items) + "]}");
            }
            case "/api/banner/click":
                return record(bannerClicks, stringField(body, "link"));
            case "/api/v1/apm/config":
                return ok("{\"apmplus\":{\"enable\":" + apmEnable + "},\"availability\":{\"enable\":" + apmEnable
                        + ",\"interval\":" + apmInterval + ",\"max_report\":" + apmMaxReport + "}}");
            case "/api/v1/sdk/config":
                return ok("{\"system_push_enable\":" + systemPushEnable + "}");
            case "/api/activate/match":
            case "/api/activate/privacy":
                return activate.answer(path, request, body);
            case "/api/v1/cast/config":
                return ok("{\"access_id\":" + quote(castAccessId) + ",\"access_key\":" + quote(castAccessKey) + "}");
            case "/api/spa/knock":
            case "/api/spa/auth":
                return activate.answer(path, request, body);
            case "/api/agreement/sign/list":
                return ok(agreementJson());
            case "/api/agreement/sign": {
                Matcher keys = Pattern.compile("\\d+").matcher(body.replaceAll(".*\"keys\"\\s*:\\s*\\[([^\\]]*)\\].*", "$1"));
                while (keys.find()) {
                    unsignedAgreements.remove(Integer.valueOf(keys.group()));
                }
                return ok("{\"result\":\"ok\"}");
            }
            case "/api/device/report":
                return record(deviceReports, body);
            case "/api/device/push_token":
                return record(pushTokens, stringField(body, "token"));
            case "/api/vpn/disconnect/report":
                return record(vpnDisconnectReports, stringField(body, "key"));
            case "/api/v1/log/collect/result":
                return record(logCollectResults, body);
            case "/api/device/ticket/setting":
                return ok(ticketStrategyKey == null ? "{\"enable\":false}"
                        : "{\"enable\":true,\"strategy_key\":" + quote(ticketStrategyKey) + ",\"toast_type\":" + ticketToastType
                        + ",\"title\":\"Register this device\",\"global_hint\":\"Register this device to keep access\""
                        + ",\"h5_link\":" + quote("https://" + hostPort() + "/h5/device_apply/") + "}");
            case "/api/security/config": {
                List<String> items = new ArrayList<>();
                for (String check : securityChecks) {
                    items.add("{\"key\":" + quote(check) + ",\"level\":1,\"enable\":true}");
                }
                return ok("[" + String.join(",", items) + "]");
            }
            case "/api/mfa/type":
                return ok("{\"type\":" + quote(mfaType) + ",\"types\":[" + quote(mfaType) + "],\"mfa_scene\":"
                        + quote(String.valueOf(request.getRequestUrl().queryParameter("scene"))) + ",\"email\":" + quote(userEmail) + "}");
            case "/api/mi/user/info":
                return ok("{\"uid\":" + quote(userId) + ",\"auth\":" + quote(String.valueOf(request.getRequestUrl().queryParameter("nonce"))) + "}");
            default:
                return path.startsWith("/banners/") ? AppListPaths.png(0xFF8800) : null;
        }
    }

    private long now() {
        return System.currentTimeMillis() + clockOffsetMs;
    }

    private MockResponse record(List<String> list, String value) {
        if (value == null) {
            return envelope(400, "value missing", null);
        }
        list.add(value);
        return ok("{\"result\":\"ok\"}");
    }

    private String userJson() {
        return "{\"id\":1,\"user_id\":" + quote(userId) + ",\"full_name\":" + quote(userName) + ",\"email\":" + quote(userEmail)
                + ",\"enable\":true,\"status\":0,\"use_start_password\":" + accountSteps.initialPasswordUsers.contains(userId)
                + ",\"applications\":" + appList.appsArray(applications) + "}";
    }

    private String labJson() {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < labLinks.size(); i++) {
            items.add("{\"id\":\"lab" + (i + 1) + "\",\"name\":" + quote(labLinks.get(i)) + ",\"link\":" + quote(labLinks.get(i)) + "}");
        }
        return "[" + String.join(",", items) + "]";
    }

    private String agreementJson() {
        List<String> items = new ArrayList<>();
        for (Map.Entry<Integer, String> e : unsignedAgreements.entrySet()) {
            items.add("{\"key\":" + e.getKey() + ",\"name\":\"Agreement " + e.getKey() + "\",\"link\":" + quote(e.getValue()) + ",\"agreed\":false}");
        }
        return "{\"enable\":true,\"agreement_list\":[" + String.join(",", items) + "]}";
    }

    private MockResponse setting(RecordedRequest request) {
        String appVersion = request.getHeader("version");
        boolean update = latestVersion != null && !latestVersion.equals(appVersion);
        String json = "{\"tenant_name\":" + quote(tenantName) + ",\"vpn_enable\":" + vpnEnable + ",\"vpn_status\":" + vpnStatus
                + ",\"vpn_domain\":" + quote(vpnDomain) + ",\"vpn_split_only\":false,\"must_resign\":" + !unsignedAgreements.isEmpty()
                + ",\"vpn_list_refresh_config\":{\"refresh_duration\":" + vpnListRefreshDuration + "},"
                + "\"update\":" + settings.updateJson(update) + ","
                + "\"user_info\":" + userJson() + "}";
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        return ok(json).setHeader("Date", http.format(new Date(now())));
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
