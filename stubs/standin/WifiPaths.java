// Stand-in of the Wi-Fi part of the company's server (not the real service), for StandInServer.
// Every answer is computed from the request and the state below:
// - guest Wi-Fi: applying for the user's own account (type 2) or a visitor's (type 1: mobile
//   required, valid from "time" for "period" hours), the visitors' records, the guest QR tokens;
// - the Wi-Fi setting: the guest network, the employee network (PEAP with an account and a
//   password, hidden as AES/CFB with wireguard.Wireguard.SHARED_KEY when asked, or EAP-TLS), and
//   the wired network;
// - the employee certificate: issued from the setting's csr_info as a client certificate of this
//   stand-in's own CA (okhttp-tls), handed out with its key as PKCS#12 (empty password), and its
//   status (expired, or no longer matching the user).
package standin;

import static standin.StandInServer.ok;
import static standin.StandInServer.quote;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HeldCertificate;
import wireguard.Wireguard;

public final class WifiPaths {
    private static HeldCertificate certificateAuthority;

    private final StandInServer server;

    /** Guest Wi-Fi tokens: token -> guest account ids to choose from; authorised tokens. */
    public final Map<String, List<Integer>> guestTokens = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<String> authorisedGuestTokens = new CopyOnWriteArrayList<>();
    public volatile String guestWifiName = "Example-Guest";
    public volatile boolean guestHasAccount = false;
    public volatile boolean guestEnableQr = true;
    /** Hours a guest account is valid when the application names no period. */
    public volatile int guestPeriodHours = 8;
    /** Guest accounts in the order applied for: the user's own (type 2) and visitors' (type 1). */
    public final List<GuestRecord> guestRecords = new CopyOnWriteArrayList<>();

    /** The employee network: its name, "eap-tls" or "peap", and the PEAP account's password. */
    public volatile String employeeSsid = "Example-Staff";
    public volatile String employeeAuthType = "eap-tls";
    public volatile String employeeAccount = "user1";
    public volatile String employeePassword = "staff-secret";
    public volatile boolean employeeHidePassword = false;
    /** Networks the app removes once it joined the employee network. */
    public final List<String> removeSsids = new CopyOnWriteArrayList<>(Collections.singletonList("Example-Staff-Legacy"));
    /** The wired (802.1X) network's account; null: no wired setting. */
    public volatile String wiredAccount = null;

    /** Employee Wi-Fi certificates issued: cert id -> device id; a device with one pending gets status 2. */
    public final Map<Integer, String> issuedCerts = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<String> pendingCertDevices = new CopyOnWriteArrayList<>();
    /** How long an issued certificate is valid (negative: issued already expired). */
    public volatile long certLifetimeMs = 365L * 24 * 3600 * 1000;
    private final Map<Integer, HeldCertificate> certificates = Collections.synchronizedMap(new LinkedHashMap<>());

    /** One guest account. */
    public static final class GuestRecord {
        public int id;
        public int type;
        public String account;
        public String password;
        public String mobile;
        public Integer reason;
        /** Valid from (seconds) for period hours. */
        public long time;
        public int period;

        long expiration() {
            return time + period * 3600L;
        }

        /** 1: not valid yet, 2: valid, 3: expired. */
        int status(long nowSeconds) {
            return nowSeconds < time ? 1 : nowSeconds < expiration() ? 2 : 3;
        }
    }

    WifiPaths(StandInServer server) {
        this.server = server;
    }

    /** The CA of the Wi-Fi certificates (and of the networks' servers). */
    public static synchronized HeldCertificate certificateAuthority() {
        if (certificateAuthority == null) {
            certificateAuthority = new HeldCertificate.Builder().commonName("stand-in Wi-Fi CA").certificateAuthority(0).build();
        }
        return certificateAuthority;
    }

    /** The answer of a Wi-Fi path, or null. */
    MockResponse answer(String path, RecordedRequest request, String body) {
        switch (path) {
            case "/api/v1/wifi/guest/token/verify":
                return guestTokenVerify(stringField(body, "token"));
            case "/api/v1/wifi/guest/token/auth": {
                String token = stringField(body, "token");
                if (token == null || !guestTokens.containsKey(token)) {
                    return envelope(10404, "guest token unknown", null);
                }
                authorisedGuestTokens.add(token);
                return ok("{\"result\":\"ok\"}");
            }
            case "/api/v1/wifi/guest/cert/applied":
                return ok("{\"has_applied_cert\":" + !issuedCerts.isEmpty() + ",\"show_guest_wifi_guide\":true}");
            case "/api/v1/wifi/guest/apply":
                return guestApply(body);
            case "/api/v1/wifi/guest/records": {
                List<String> items = new ArrayList<>();
                for (GuestRecord record : guestRecords) {
                    if (record.type == 1) {
                        items.add(0, recordJson(record));
                    }
                }
                return ok("{\"count\":" + items.size() + ",\"items\":[" + String.join(",", items) + "]}");
            }
            case "/api/v1/wifi/setting":
                return ok(setting());
            case "/api/v1/wifi/cert/apply":
                return certApply(body);
            case "/api/v1/wifi/cert": {
                String id = request.getRequestUrl().queryParameter("cert_id");
                HeldCertificate cert = id == null ? null : certificates.get(Integer.valueOf(id));
                if (cert == null) {
                    return envelope(10404, "certificate not found", null);
                }
                return ok("{\"cert_id\":" + id + ",\"root_cert\":" + quote(certificateAuthority().certificatePem())
                        + ",\"cert_chain\":" + quote(cert.certificatePem() + certificateAuthority().certificatePem())
                        + ",\"pkcs12\":" + quote(pkcs12(cert)) + "}");
            }
            case "/api/v1/wifi/cert/status":
                return certStatus(request.getRequestUrl().queryParameter("device_id"));
            default:
                return null;
        }
    }

    private String setting() {
        String password = employeeHidePassword ? encrypt(employeePassword) : employeePassword;
        List<String> removes = new ArrayList<>();
        for (String ssid : removeSsids) {
            removes.add(quote(ssid));
        }
        return "{\"employee_setting\":{\"enable\":true,\"status\":0,\"ssid_list\":[{\"name\":" + quote(employeeSsid)
                + ",\"type\":" + quote(employeeAuthType) + ",\"is_hide\":false}],\"remove_ssid_list\":[" + String.join(",", removes)
                + "],\"support_auth_types\":[" + quote(employeeAuthType) + "],\"account\":" + quote(employeeAccount)
                + ",\"password\":" + quote(password) + ",\"if_hide_password\":" + employeeHidePassword
                + ",\"admin_user_name\":\"admin\",\"trusted_server_names\":[\"radius.example.com\"],"
                + "\"csr_info\":{\"common_name\":" + quote(server.userEmail) + ",\"user_id\":" + quote(server.userId)
                + ",\"organization\":" + quote(server.tenantName) + "}},"
                + (wiredAccount == null ? "" : "\"wired_setting\":{\"enable\":true,\"status\":0,\"account\":" + quote(wiredAccount) + "},")
                + "\"guest_setting\":{\"enable\":true,\"status\":0,\"wifi_name\":" + quote(guestWifiName)
                + ",\"has_account\":" + guestHasAccount + ",\"enable_qr\":" + guestEnableQr + ",\"input_types\":[\"mobile\"]}}";
    }

    /** base64 of a random 16-byte IV followed by the AES/CFB ciphertext, as the app's Wireguard.aesCFBDecrypt reads it. */
    private static String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Wireguard.SHARED_KEY, "AES"), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, 16 + data.length);
            System.arraycopy(data, 0, out, 16, data.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private MockResponse guestTokenVerify(String token) {
        List<Integer> accounts = token == null ? null : guestTokens.get(token);
        if (accounts == null) {
            return envelope(10404, "guest token unknown", null);
        }
        List<String> items = new ArrayList<>();
        for (Integer id : accounts) {
            items.add("{\"id\":" + id + ",\"account\":\"guest" + id + "\",\"mobile\":\"1380000000" + (id % 10) + "\",\"status\":0}");
        }
        return ok("{\"need_select\":" + (accounts.size() > 1) + ",\"accounts\":[" + String.join(",", items) + "]"
                + (accounts.size() == 1 ? ",\"account_id\":" + accounts.get(0) : "") + "}");
    }

    private MockResponse guestApply(String body) {
        Integer type = intField(body, "type");
        String mobile = stringField(body, "mobile");
        long now = System.currentTimeMillis() / 1000;
        if (type == null) {
            return envelope(400, "type missing", null);
        }
        if (type == 2) {
            // The user's own account stays the same while it is valid.
            for (GuestRecord record : guestRecords) {
                if (record.type == 2 && record.status(now) != 3) {
                    return ok(recordJson(record));
                }
            }
        } else if (mobile == null || mobile.replaceAll("^\\+\\d+", "").trim().isEmpty()) {
            return envelope(400, "the visitor's mobile number is missing", null);
        }
        GuestRecord record = new GuestRecord();
        record.id = guestRecords.size() + 1;
        record.type = type;
        record.mobile = mobile;
        record.reason = intField(body, "reason");
        record.account = "guest-" + (type == 2 ? server.userId : mobile.replaceAll("\\D", "")) + "-" + record.id;
        record.password = Integer.toHexString((record.account + new SecureRandom().nextInt()).hashCode());
        Long time = longField(body, "time");
        record.time = time == null ? now : Math.max(time, now);
        Integer period = intField(body, "period");
        record.period = period == null ? guestPeriodHours : period;
        guestRecords.add(record);
        return ok(recordJson(record));
    }

    private String recordJson(GuestRecord record) {
        return "{\"id\":" + record.id + ",\"type\":" + record.type + ",\"account\":" + quote(record.account)
                + ",\"password\":" + quote(record.password) + (record.mobile == null ? "" : ",\"mobile\":" + quote(record.mobile))
                + (record.reason == null ? "" : ",\"reason\":" + record.reason) + ",\"time\":" + record.time
                + ",\"period\":" + record.period + ",\"expiration\":" + record.expiration()
                + ",\"status\":" + record.status(System.currentTimeMillis() / 1000) + ",\"wifiName\":" + quote(guestWifiName) + "}";
    }

    private MockResponse certApply(String body) {
        String device = stringField(body, "device_id");
        if (device == null) {
            return envelope(400, "device_id missing", null);
        }
        if (pendingCertDevices.contains(device) && !body.contains("\"force\":true")) {
            return ok("{\"apply_status\":2,\"apply_msg\":\"an application is in progress\",\"device_id\":" + quote(device) + "}");
        }
        String commonName = stringField(body, "common_name");
        if (commonName == null) {
            return envelope(400, "csr_info missing", null);
        }
        long now = System.currentTimeMillis();
        long notAfter = now + certLifetimeMs;
        HeldCertificate.Builder builder = new HeldCertificate.Builder()
                .commonName(commonName)
                .signedBy(certificateAuthority())
                .validityInterval(Math.min(now, notAfter) - 60_000, notAfter);
        String organization = stringField(body, "organization");
        if (organization != null) {
            builder.organizationalUnit(organization);
        }
        int id = issuedCerts.size() + 1;
        issuedCerts.put(id, device);
        certificates.put(id, builder.build());
        return ok("{\"apply_status\":0,\"apply_msg\":\"issued\",\"cert_id\":" + id + ",\"device_id\":" + quote(device)
                + ",\"user_id\":" + quote(server.userId) + "}");
    }

    /** The device's latest certificate: 1 expired, 2 issued to another user than the current one, else 0. */
    private MockResponse certStatus(String device) {
        HeldCertificate cert = null;
        for (Map.Entry<Integer, String> e : issuedCerts.entrySet()) {
            if (e.getValue().equals(device)) {
                cert = certificates.get(e.getKey());
            }
        }
        if (cert == null) {
            return envelope(10404, "no certificate for this device", null);
        }
        int status = cert.certificate().getNotAfter().getTime() < System.currentTimeMillis() ? 1
                : cert.certificate().getSubjectX500Principal().getName().contains("CN=" + server.userEmail) ? 0 : 2;
        return ok("{\"status\":" + status + ",\"status_msg\":" + quote(status == 0 ? "valid" : status == 1 ? "expired" : "subject changed") + "}");
    }

    private static String pkcs12(HeldCertificate cert) {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry("wifi", cert.keyPair().getPrivate(), new char[0],
                    new Certificate[]{cert.certificate(), certificateAuthority().certificate()});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            store.store(out, new char[0]);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static MockResponse envelope(int code, String message, String dataJson) {
        String body = "{\"code\":" + code + ",\"message\":" + quote(message)
                + (dataJson == null ? "" : ",\"data\":" + dataJson) + "}";
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    private static Integer intField(String json, String name) {
        Long value = longField(json, name);
        return value == null ? null : value.intValue();
    }

    private static Long longField(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\\d+)").matcher(json);
        return m.find() ? Long.valueOf(m.group(1)) : null;
    }

    private static String stringField(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
