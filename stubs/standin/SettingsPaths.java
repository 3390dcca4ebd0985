// Stand-in of the management server's paths for the settings and account screens (not the real
// service): sign-out of this device or of every device (the ended sessions' cookies are refused
// afterwards), the upgrade package and its MD5 in the settings' update offer, the password change,
// feedback with its zipped logs, the MFA push requests and their answers, the security check
// reports and the web pages (help, privacy policy, user agreement, device registration).
// Part of StandInServer, which delegates the paths here.
package standin;

import static standin.StandInServer.error;
import static standin.StandInServer.ok;
import static standin.StandInServer.quote;
import static standin.StandInServer.stringField;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class SettingsPaths {
    private final StandInServer server;

    /** Sessions that a sign-out ended: requests with their cookie are refused. */
    public final Set<String> endedSessions = ConcurrentHashMap.newKeySet();
    /** The package /api/v1/upgrade/package serves. */
    public volatile byte[] upgradePackage = "PK stand-in upgrade package".getBytes();
    /** The MD5 the settings' update offer names; null: the package's own. */
    public volatile String upgradeMd5 = null;
    /** Feedback received: {content, log file name or "", names of the entries of its zip}. */
    public final List<String[]> feedbacks = new CopyOnWriteArrayList<>();
    /** Answers to MFA push requests: message id -> action. */
    public final Map<String, String> mfaPushAnswers = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Security check reports received (JSON text each). */
    public final List<String> securityReports = new CopyOnWriteArrayList<>();

    SettingsPaths(StandInServer server) {
        this.server = server;
    }

    /** Signs a device in: its session, as a finished sign-in sets it in the cookie corplink_session. */
    public String startSession() {
        String session = UUID.randomUUID().toString();
        server.signIn.sessions.add(session);
        return session;
    }

    /** The update offer of /api/setting: this server's package, offered when update. */
    String updateJson(boolean update) {
        String md5 = upgradeMd5 != null ? upgradeMd5 : md5(upgradePackage);
        String version = server.latestVersion == null ? "" : server.latestVersion;
        return "{\"update\":" + update + ",\"version_str\":" + quote(version) + ",\"info\":" + quote(update ? "Version " + version + " is out" : "")
                + ",\"url\":" + quote("https://" + server.hostPort() + "/api/v1/upgrade/package") + ",\"md5\":" + quote(md5)
                + ",\"strong\":false,\"must_upgrade\":false}";
    }

    /** The answer of one of these paths, the refusal of an ended session's request, or null. */
    MockResponse answer(String path, RecordedRequest request, String body) {
        String session = cookie(request, "corplink_session");
        if (session != null && endedSessions.contains(session) && path.startsWith("/api/")) {
            return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                    .setBody("{\"code\":10401,\"message\":\"You signed out\",\"action\":\"logout\","
                            + "\"logout_reason\":{\"scene\":\"self_kick_out\",\"reason\":\"You signed out\"}}");
        }
        switch (path) {
            case "/api/logout":
                if (Pattern.compile("\"all\"\\s*:\\s*true").matcher(body).find()) {
                    endedSessions.addAll(server.signIn.sessions);
                    server.signIn.sessions.clear();
                } else if (session != null) {
                    server.signIn.sessions.remove(session);
                    endedSessions.add(session);
                }
                return ok("{\"token\":\"\"}");
            case "/api/v1/upgrade/package":
                return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                        .setBody(new Buffer().write(upgradePackage));
            case "/api/v2/password/change":
                return changePassword(stringField(body, "old_password"), stringField(body, "new_password"));
            case "/api/v1/feedback":
                return feedback(request);
            case "/api/v1/mfa/push/info": {
                List<String> items = new ArrayList<>();
                for (Map.Entry<String, String> e : server.mfaPushes.entrySet()) {
                    items.add("{\"type\":\"confirm\",\"scene\":\"login\",\"message_id\":" + quote(e.getKey()) + ",\"title\":" + quote(e.getValue())
                            + ",\"content\":" + quote("Sign-in of " + server.userEmail) + ",\"source_ip\":\"10.0.0.8\",\"source_device_name\":\"Laptop\""
                            + ",\"confirm_name\":\"Approve\",\"cancel_name\":\"Refuse\",\"confirm_action\":\"confirm\",\"cancel_action\":\"cancel\""
                            + ",\"expired_at\":" + (System.currentTimeMillis() / 1000 + 300) + "}");
                }
                return ok("[" + String.join(",", items) + "]");
            }
            case "/api/v1/mfa/push/confirm": {
                String id = stringField(body, "message_id");
                String action = stringField(body, "action");
                if (id == null || action == null || server.mfaPushes.remove(id) == null) {
                    return error(10404, "The sign-in request is unknown or over");
                }
                mfaPushAnswers.put(id, action);
                return ok("{\"result\":\"success\"}");
            }
            case "/api/security/check/report":
                securityReports.add(body);
                return ok("{\"result\":\"ok\"}");
            case "/h5/help/":
            case "/h5/privacy/":
            case "/h5/agreement/":
            case "/h5/device_apply/": {
                String title = path.equals("/h5/help/") ? "Help" : path.equals("/h5/privacy/") ? "Privacy policy"
                        : path.equals("/h5/agreement/") ? "User agreement" : "Device registration";
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                        .setBody("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>");
            }
            default:
                return null;
        }
    }

    /** The signed-in user's password (the directory account's) is replaced when the old one is right. */
    private MockResponse changePassword(String oldPassword, String newPassword) {
        if (oldPassword == null || !oldPassword.equals(server.ldapUsers.get(server.userId))) {
            return error(10001, "The old password is wrong");
        }
        if (newPassword == null || newPassword.length() < 6 || newPassword.equals(oldPassword)) {
            return error(10007, "The new password needs 6 characters and must differ from the old one");
        }
        server.ldapUsers.put(server.userId, newPassword);
        return ok("{\"result\":\"success\"}");
    }

    private MockResponse feedback(RecordedRequest request) {
        String type = request.getHeader("Content-Type");
        MediaType mediaType = type == null ? null : MediaType.parse(type);
        if (mediaType == null || mediaType.parameter("boundary") == null) {
            return error(400, "multipart form expected").setResponseCode(400);
        }
        String content = null;
        String fileName = "";
        List<String> entries = new ArrayList<>();
        try (MultipartReader reader = new MultipartReader(request.getBody().clone(), mediaType.parameter("boundary"))) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = String.valueOf(part.headers().get("Content-Disposition"));
                Matcher file = Pattern.compile("filename=\"([^\"]+)\"").matcher(disposition);
                if (file.find()) {
                    fileName = file.group(1);
                    ZipInputStream zip = new ZipInputStream(part.body().inputStream());
                    ZipEntry entry;
                    while ((entry = zip.getNextEntry()) != null) {
                        entries.add(entry.getName());
                    }
                } else if (disposition.contains("name=\"content\"")) {
                    content = part.body().readUtf8();
                }
                part.close();
            }
        } catch (IOException e) {
            return error(400, "bad multipart form: " + e.getMessage()).setResponseCode(400);
        }
        if (content == null || content.isEmpty()) {
            return error(10008, "The feedback has no text");
        }
        feedbacks.add(new String[]{content, fileName, String.join(",", entries)});
        return ok("{\"result\":\"success\"}");
    }

    private static String cookie(RecordedRequest request, String name) {
        String header = request.getHeader("Cookie");
        if (header == null) {
            return null;
        }
        for (String pair : header.split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) {
                return kv[1];
            }
        }
        return null;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

}
