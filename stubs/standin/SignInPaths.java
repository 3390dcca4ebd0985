// Stand-in of the sign-in part of the company's server and of an outside sign-in service (an
// OAuth 2.0 provider with PKCE), for StandInServer (not the real services). Every answer is
// computed from the request and the state below: the login settings and agreements, password,
// code, RADIUS (with a challenge) and outside sign-in, the second factor (email/SMS code, OTP,
// password), the country codes, and a forced sign-out of every other request.
package standin;

import static standin.StandInServer.error;
import static standin.StandInServer.ok;
import static standin.StandInServer.quote;
import static standin.StandInServer.stringField;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class SignInPaths {
    private final StandInServer server;

    /** "v1" shows the account screens, anything else the v2 screens. */
    public volatile String loginVersion = "v2";
    /** The sign-in methods offered, first shown first: password, ldap, radius, mobile, email. */
    public final List<String> loginOrders = new CopyOnWriteArrayList<>(Arrays.asList("password", "ldap", "radius", "mobile", "email"));
    /** The second factors offered after a password or RADIUS sign-in (when loginMfaRequired). */
    public final List<String> mfaMethods = new CopyOnWriteArrayList<>(Arrays.asList("email", "mobile", "otp"));
    /** RADIUS accounts: account -> password; each must then answer the challenge. */
    public final Map<String, String> radiusUsers = Collections.synchronizedMap(new LinkedHashMap<>(Collections.singletonMap("radius1", "rpass1")));
    public volatile String radiusChallengeAnswer = "424242";
    /** The user's phone number (with country code), for SMS-code sign-in. */
    public volatile String userMobile = "+8613800000000";
    /** Agreements shown on the sign-in screen: id -> name. */
    public final Map<Integer, String> loginAgreements = Collections.synchronizedMap(new LinkedHashMap<>(Collections.singletonMap(1, "Privacy policy")));
    /** The outside sign-in service; custom services refresh their settings before each sign-in. */
    public volatile String providerAppId = "example-sso";
    public volatile boolean providerCustom = false;
    /** When set, every request outside sign-in is answered with this logout scene (a forced sign-out). */
    public volatile String kickOutScene = null;
    public volatile String kickOutReason = "Your account was signed out by the administrator";
    /** Session cookies handed out by finished sign-ins. */
    public final List<String> sessions = new CopyOnWriteArrayList<>();

    /** Accounts whose first factor passed and whose second factor is awaited. */
    final Set<String> pendingMfa = ConcurrentHashMap.newKeySet();
    private final Set<String> pendingChallenge = ConcurrentHashMap.newKeySet();
    /** Authorization codes of the outside service: code -> {challenge, client id, redirect uri}. */
    private final Map<String, String[]> authCodes = new ConcurrentHashMap<>();

    SignInPaths(StandInServer server) {
        this.server = server;
    }

    /** The answer of a sign-in path, the forced sign-out of any other, or null. */
    MockResponse answer(String path, RecordedRequest request, String body) {
        HttpUrl url = request.getRequestUrl();
        switch (path) {
            case "/api/v2/login/setting":
                return ok("{\"login_setting\":{\"login_version\":" + quote(loginVersion) + ",\"login_orders\":" + list(loginOrders)
                        + ",\"login_enable\":true,\"login_enable_ldap\":true,\"login_ldap_name\":\"Directory\""
                        + server.accountSteps.forgetPasswordSetting() + server.passkey.loginSetting() + "},"
                        + "\"third_party_login_info\":[" + provider() + "]}");
            case "/api/v2/login/agreement": {
                List<String> items = new ArrayList<>();
                for (Map.Entry<Integer, String> e : loginAgreements.entrySet()) {
                    items.add("{\"id\":" + e.getKey() + ",\"copy\":" + quote(e.getValue()) + ",\"link\":\"https://example.com/agreement/"
                            + e.getKey() + "\",\"is_required\":true}");
                }
                return ok("{\"enable\":true,\"agreement_list\":[" + String.join(",", items) + "]}");
            }
            case "/api/v2/login/password":
                return firstFactor(stringField(body, "account"), server.ldapUsers, stringField(body, "password"));
            case "/api/v2/login/radius": {
                String account = stringField(body, "account");
                String password = stringField(body, "password");
                if (account == null || password == null || !password.equals(radiusUsers.get(account))) {
                    return error(10001, "wrong account or password");
                }
                pendingChallenge.add(account);
                return ok("{\"result\":\"challenge\",\"next\":{\"action\":\"RadiusChallenge\"}}");
            }
            case "/api/v2/login/radius/challenge": {
                String account = stringField(body, "account");
                if (account == null || !pendingChallenge.contains(account)) {
                    return error(10006, "sign in first");
                }
                if (!radiusChallengeAnswer.equals(stringField(body, "response"))) {
                    return error(10005, "wrong challenge answer");
                }
                pendingChallenge.remove(account);
                return next(account);
            }
            case "/api/v2/login/code": {
                String account = stringField(body, "account");
                String code = stringField(body, "code");
                if (account == null || code == null || !code.equals(server.sentCodes.get(account))) {
                    return error(10002, "wrong code");
                }
                if (!account.equals(userMobile) && !account.equals(server.userEmail)) {
                    return error(10003, "unknown account");
                }
                server.sentCodes.remove(account);
                return finished("{\"result\":\"success\"}");
            }
            case "/api/v2/mfa/code/verify":
                return verifySecondFactor(stringField(body, "account"), stringField(body, "type"), stringField(body, "code"));
            case "/api/login": {
                Map<String, String> users = "radius".equals(stringField(body, "type")) ? radiusUsers : server.ldapUsers;
                String account = stringField(body, "account");
                String password = stringField(body, "password");
                if (account == null || password == null || !password.equals(users.get(account))) {
                    return error(10001, "wrong account or password");
                }
                return finished("{\"login_result\":\"success\",\"url\":" + quote("otpauth://totp/Example:" + server.userEmail + "?secret="
                        + server.otpSecret + "&issuer=Example&algorithm=SHA1&digits=6&period=30") + "}");
            }
            case "/api/v2/country/codes":
                return ok("{\"region\":\"CN\",\"country_info\":[{\"name\":\"China\",\"cca2\":\"CN\",\"intl_calling_code\":\"86\"},"
                        + "{\"name\":\"United Kingdom\",\"cca2\":\"GB\",\"intl_calling_code\":\"44\"},"
                        + "{\"name\":\"United States\",\"cca2\":\"US\",\"intl_calling_code\":\"1\"}]}");
            case "/api/v2/login/third/info":
                return providerAppId.equals(url.queryParameter("appid")) ? ok(provider()) : error(10404, "unknown sign-in service");
            case "/oauth/authorize":
                return authorize(url);
            case "/api/v2/login/third":
                return exchange(stringField(body, "appid"), stringField(body, "code"), stringField(body, "code_verifier"), stringField(body, "redirect_uri"));
            default:
                if (kickOutScene != null && path.startsWith("/api/") && !path.equals("/api/v2/lookup") && !path.equals("/api/v2/code/send")) {
                    return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                            .setBody("{\"code\":10401,\"message\":" + quote(kickOutReason) + ",\"action\":\"logout\",\"logout_reason\":{\"scene\":"
                                    + quote(kickOutScene) + ",\"reason\":" + quote(kickOutReason) + "}}");
                }
                return null;
        }
    }

    /** A right password leads to the second factor when one is required, else ends the sign-in. */
    private MockResponse firstFactor(String account, Map<String, String> users, String password) {
        if (account == null || password == null || !password.equals(users.get(account))) {
            return error(10001, "wrong account or password");
        }
        MockResponse refused = server.accountSteps.refusal(account);
        return refused != null ? refused : next(account);
    }

    private MockResponse next(String account) {
        if (!server.loginMfaRequired) {
            return end(account);
        }
        pendingMfa.add(account);
        return ok("{\"result\":\"need_mfa\",\"next\":{\"action\":\"2FA\",\"auth_list\":" + list(mfaMethods) + ","
                + "\"email\":" + quote(account.charAt(0) + "***@example.com") + ",\"mobile\":\"138****0000\",\"passkey_uid\":" + quote(PasskeyPaths.userHandle(account)) + "}}");
    }

    /** Email and SMS codes are good once; OTP is the account's time-based code; password its directory password. */
    private MockResponse verifySecondFactor(String account, String type, String code) {
        if (account == null || code == null || !pendingMfa.contains(account)) {
            return error(10006, "sign in first");
        }
        boolean right;
        if ("otp".equals(type)) {
            long step = System.currentTimeMillis() / 30_000L;
            right = code.equals(totp(step)) || code.equals(totp(step - 1));
        } else if ("password".equals(type)) {
            right = code.equals(server.ldapUsers.get(account)) || code.equals(radiusUsers.get(account));
        } else {
            right = code.equals(server.sentCodes.get(account));
        }
        if (!right) {
            return error(10002, "wrong code");
        }
        server.sentCodes.remove(account);
        pendingMfa.remove(account);
        return end(account);
    }

    /** The end of account's factors: the account step that follows (AccountStepPaths), or the finished sign-in. */
    MockResponse end(String account) {
        MockResponse step = server.accountSteps.step(account);
        return step != null ? step : finished("{\"result\":\"success\"}");
    }

    /** The provider's authorize page, answered at once: back to the redirect URI with a code and the state. */
    private MockResponse authorize(HttpUrl url) {
        String redirect = url.queryParameter("redirect_uri");
        String challenge = url.queryParameter("code_challenge");
        if (redirect == null || challenge == null || !"S256".equals(url.queryParameter("code_challenge_method"))
                || !providerAppId.equals(url.queryParameter("client_id"))) {
            return error(400, "invalid_request").setResponseCode(400);
        }
        String code = UUID.randomUUID().toString();
        authCodes.put(code, new String[]{challenge, url.queryParameter("client_id"), redirect});
        String state = url.queryParameter("state");
        return new MockResponse().setResponseCode(302).setHeader("Location", redirect + "?code=" + code
                + (state == null ? "" : "&state=" + state));
    }

    /** The provider's token exchange: the code once, with the verifier whose S256 digest is the challenge. */
    private MockResponse exchange(String appId, String code, String verifier, String redirect) {
        String[] grant = code == null ? null : authCodes.remove(code);
        if (grant == null || !grant[1].equals(appId) || !grant[2].equals(redirect)) {
            return error(10402, "invalid authorization code");
        }
        if (verifier == null || !grant[0].equals(s256(verifier))) {
            return error(10403, "invalid code verifier");
        }
        return finished("{\"result\":\"success\"}");
    }

    private String provider() {
        return "{\"appid\":" + quote(providerAppId) + ",\"alias\":\"sso\",\"full_title\":\"Example SSO\",\"abbreviation\":\"SSO\","
                + "\"login_url\":" + quote("https://" + server.hostPort() + "/oauth/authorize") + ",\"schema\":\"corplink://login/third\","
                + "\"scope\":\"openid\",\"state\":" + quote(UUID.randomUUID().toString()) + ",\"is_custom\":" + providerCustom + "}";
    }

    /** A finished sign-in: the session cookie comes with the answer. */
    MockResponse finished(String data) {
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        return ok(data).addHeader("Set-Cookie", "corplink_session=" + session + "; Path=/; Secure; HttpOnly");
    }

    String totp(long step) {
        try {
            String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
            java.io.ByteArrayOutputStream key = new java.io.ByteArrayOutputStream();
            int buffer = 0;
            int bits = 0;
            for (char c : server.otpSecret.toUpperCase(Locale.ROOT).toCharArray()) {
                buffer = (buffer << 5) | alphabet.indexOf(c);
                bits += 5;
                if (bits >= 8) {
                    key.write((buffer >> (bits - 8)) & 0xff);
                    bits -= 8;
                }
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.toByteArray(), "HmacSHA1"));
            byte[] hash = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array());
            int offset = hash[hash.length - 1] & 0xf;
            int binary = java.nio.ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
            return String.format(Locale.ROOT, "%06d", binary % 1_000_000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String s256(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String list(List<String> items) {
        List<String> quoted = new ArrayList<>();
        for (String item : items) {
            quoted.add(quote(item));
        }
        return "[" + String.join(",", quoted) + "]";
    }

}
