// Stand-in of the company server's passkey paths (a WebAuthn relying party), part of
// StandInServer (not the real service). It keeps each user's registered public keys (ES256, from
// the "none" attestation's COSE key) and checks every assertion: the one-use session and its
// challenge in the client data, the relying party's hash and the user-present/verified flags in
// the authenticator data, the sign counter, and the ECDSA signature over authenticator data and
// the client data hash. Sign-in through a passkey (or a passkey second factor) ends like any
// other (SignInPaths.end).
package standin;

import static standin.StandInServer.error;
import static standin.StandInServer.ok;
import static standin.StandInServer.quote;
import static standin.StandInServer.stringField;
import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class PasskeyPaths {
    private final StandInServer server;

    /** Whether the login settings offer passkey sign-in and the tenant's self-help offers passkeys. */
    public volatile boolean enabled = true;
    /** Registered passkeys: id -> credential. */
    private final Map<Integer, Credential> credentials = new LinkedHashMap<>();
    /** Open ceremonies: webauthn session (a registration's: its challenge) -> {kind, challenge, account}. */
    private final Map<String, String[]> ceremonies = new HashMap<>();
    private int nextId = 1;

    private static final class Credential {
        final int id;
        String name;
        final String credentialId;
        final String account;
        final PublicKey key;
        long signCount;
        final long createdAt = System.currentTimeMillis() / 1000;

        Credential(int id, String credentialId, String account, PublicKey key) {
            this.id = id;
            this.name = "Passkey " + id;
            this.credentialId = credentialId;
            this.account = account;
            this.key = key;
        }
    }

    PasskeyPaths(StandInServer server) {
        this.server = server;
    }

    /** The login setting's switch, to join into its JSON. */
    String loginSetting() {
        return ",\"passkey_enabled\":" + enabled;
    }

    /** The tenant's self-help item, to join into the tenant config's JSON. */
    String selfHelp() {
        return ",\"self_help\":{\"passkey\":{\"enable\":" + enabled + "}}";
    }

    /** The user handle of account, as the registration's user entity and a second factor's passkey_uid carry it. */
    static String userHandle(String account) {
        return b64(account.getBytes(StandardCharsets.UTF_8));
    }

    /** The answer of a passkey path, or null for another path. */
    MockResponse answer(String path, RecordedRequest request, String body) {
        String rpId = request.getRequestUrl().host();
        switch (path) {
            case "/api/v1/fido/begin_registration":
                return beginRegistration(server.userId);
            case "/api/v1/fido/finish_registration":
                return finishRegistration(rpId, body);
            case "/api/v1/fido/begin_login":
                return ok(beginLogin("login", null, rpId));
            case "/api/v1/fido/login/mfa/begin_verify": {
                String account = stringField(body, "account");
                if (account == null || !server.signIn.pendingMfa.contains(account) || !userHandle(account).equals(stringField(body, "passkey_uid"))) {
                    return new MockResponse().setResponseCode(403).setBody("{\"message\":\"sign in first\"}");
                }
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(beginLogin("mfa", account, rpId));
            }
            case "/api/v1/fido/finish_login":
            case "/api/v1/fido/login/mfa/finish_verify": {
                String[] ceremony = ceremonies.remove(String.valueOf(stringField(body, "webauthnSession")));
                String kind = path.endsWith("finish_login") ? "login" : "mfa";
                if (ceremony == null || !ceremony[0].equals(kind)) {
                    return error(10401, "passkey session unknown or used");
                }
                Credential credential = find(stringField(body, "id"));
                if (credential == null || (ceremony[2] != null && !ceremony[2].equals(credential.account))) {
                    return error(10404, "passkey not registered");
                }
                String refusal = checkAssertion(credential, ceremony[1], rpId, body);
                if (refusal != null) {
                    return error(10403, refusal);
                }
                if ("mfa".equals(kind)) {
                    server.signIn.pendingMfa.remove(credential.account);
                }
                return server.signIn.end(credential.account);
            }
            case "/api/v1/fido/credential/list": {
                List<String> items = new ArrayList<>();
                for (Credential c : credentials.values()) {
                    if (c.account.equals(server.userId)) {
                        items.add("{\"id\":" + c.id + ",\"name\":" + quote(c.name) + ",\"credential_id\":" + quote(c.credentialId) + ",\"created_at\":" + c.createdAt + "}");
                    }
                }
                return ok("[" + String.join(",", items) + "]");
            }
            case "/api/v1/fido/credential/update":
            case "/api/v1/fido/credential/delete": {
                Matcher id = Pattern.compile("\"id\"\\s*:\\s*(\\d+)").matcher(body);
                Credential credential = id.find() ? credentials.get(Integer.valueOf(id.group(1))) : null;
                if (credential == null || !credential.account.equals(server.userId)) {
                    return error(10404, "passkey not registered");
                }
                if (path.endsWith("delete")) {
                    credentials.remove(credential.id);
                } else {
                    String name = stringField(body, "name");
                    if (name == null || name.trim().isEmpty()) {
                        return error(400, "name missing");
                    }
                    credential.name = name.trim();
                }
                return ok("{\"result\":\"success\"}");
            }
            default:
                return null;
        }
    }

    private MockResponse beginRegistration(String account) {
        String challenge = b64(random(32));
        ceremonies.put(challenge, new String[]{"register", challenge, account});
        List<String> exclude = new ArrayList<>();
        for (Credential c : credentials.values()) {
            if (c.account.equals(account)) {
                exclude.add("{\"id\":" + quote(c.credentialId) + ",\"type\":\"public-key\",\"transports\":[\"internal\"]}");
            }
        }
        String bean = "{\"relying_party_entity\":{\"id\":\"1\",\"name\":\"Workplace\"},"
                + "\"user_entity\":{\"id\":" + quote(userHandle(account)) + ",\"name\":" + quote(account) + ",\"display_name\":" + quote(server.userName) + "},"
                + "\"challenge\":" + quote(challenge) + ","
                + "\"credential_parameters\":[{\"type\":\"public-key\",\"algorithm\":-7}],"
                + "\"timeout\":60000,\"credential_exclude_list\":[" + String.join(",", exclude) + "],"
                + "\"authenticator_selection\":{\"attachment\":\"platform\",\"resident_key\":\"required\",\"user_verification\":\"required\"},"
                + "\"attestation_preference\":\"none\",\"extensions\":{},"
                + "\"BaseResp\":{\"StatusCode\":0,\"StatusMessage\":\"ok\"}}";
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(bean);
    }

    /** Takes the new credential's public key from the attestation after checking its challenge and relying party. */
    private MockResponse finishRegistration(String rpId, String body) {
        String rawId = stringField(body, "rawId");
        String clientData = decodeText(stringField(body, "clientDataJSON"));
        String challenge = clientData == null ? null : stringField(clientData, "challenge");
        String[] ceremony = challenge == null ? null : ceremonies.remove(challenge);
        if (rawId == null || ceremony == null || !"register".equals(ceremony[0]) || !"webauthn.create".equals(stringField(clientData, "type"))) {
            return error(10401, "registration session unknown or used");
        }
        try {
            Map<?, ?> attestation = (Map<?, ?>) new Cbor(decode(stringField(body, "attestationObject"))).read();
            ByteBuffer authData = ByteBuffer.wrap((byte[]) attestation.get("authData"));
            byte[] rpHash = new byte[32];
            authData.get(rpHash);
            int flags = authData.get() & 0xff;
            if (!Arrays.equals(rpHash, sha256(rpId.getBytes(StandardCharsets.UTF_8))) || (flags & 0x41) != 0x41) {
                return error(10402, "attestation for another site or without a key");
            }
            authData.position(authData.position() + 4 + 16);
            byte[] credentialId = new byte[authData.getShort() & 0xffff];
            authData.get(credentialId);
            if (!b64(credentialId).equals(rawId)) {
                return error(10402, "attestation of another credential");
            }
            byte[] rest = new byte[authData.remaining()];
            authData.get(rest);
            Map<?, ?> cose = (Map<?, ?>) new Cbor(rest).read();
            if (!Long.valueOf(2).equals(cose.get(1L)) || !Long.valueOf(-7).equals(cose.get(3L)) || !Long.valueOf(1).equals(cose.get(-1L))) {
                return error(10402, "only ES256 P-256 keys are accepted");
            }
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
            parameters.init(new ECGenParameterSpec("secp256r1"));
            ECPoint point = new ECPoint(new BigInteger(1, (byte[]) cose.get(-2L)), new BigInteger(1, (byte[]) cose.get(-3L)));
            PublicKey key = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, parameters.getParameterSpec(ECParameterSpec.class)));
            Credential credential = new Credential(nextId++, rawId, ceremony[2], key);
            credentials.put(credential.id, credential);
        } catch (Exception e) {
            return error(10402, "attestation unreadable: " + e.getMessage());
        }
        return ok("{\"id\":" + quote(rawId) + ",\"rawId\":" + quote(rawId) + ",\"type\":\"public-key\",\"transports\":[\"internal\"],\"result\":\"success\"}");
    }

    /** A new one-use session with its challenge; a second factor's lists the account's passkeys. */
    private String beginLogin(String kind, String account, String rpId) {
        String session = UUID.randomUUID().toString();
        String challenge = b64(random(32));
        ceremonies.put(session, new String[]{kind, challenge, account});
        List<String> allow = new ArrayList<>();
        for (Credential c : credentials.values()) {
            if (c.account.equals(account)) {
                allow.add("{\"id\":" + quote(c.credentialId) + ",\"type\":\"public-key\"}");
            }
        }
        return "{\"challenge\":" + quote(challenge) + ",\"rp_id\":" + quote(rpId) + ",\"timeout\":60000,"
                + "\"user_verification\":\"required\",\"webauthn_session\":" + quote(session)
                + ",\"allow_credentials\":[" + String.join(",", allow) + "]}";
    }

    /** Why the assertion in body is refused, or null when it holds. */
    private String checkAssertion(Credential credential, String challenge, String rpId, String body) {
        String clientData = decodeText(stringField(body, "clientDataJSON"));
        if (clientData == null || !"webauthn.get".equals(stringField(clientData, "type")) || !challenge.equals(stringField(clientData, "challenge"))) {
            return "passkey challenge mismatch";
        }
        byte[] authData = decode(stringField(body, "authenticatorData"));
        if (authData == null || authData.length < 37
                || !Arrays.equals(Arrays.copyOf(authData, 32), sha256(rpId.getBytes(StandardCharsets.UTF_8))) || (authData[32] & 0x05) != 0x05) {
            return "passkey authenticator data invalid";
        }
        long count = ByteBuffer.wrap(authData, 33, 4).getInt() & 0xffffffffL;
        byte[] signature = decode(stringField(body, "signature"));
        try {
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(credential.key);
            verifier.update(authData);
            verifier.update(sha256(clientData.getBytes(StandardCharsets.UTF_8)));
            if (signature == null || !verifier.verify(signature)) {
                return "passkey signature invalid";
            }
        } catch (Exception e) {
            return "passkey signature invalid";
        }
        if ((count != 0 || credential.signCount != 0) && count <= credential.signCount) {
            return "passkey sign counter went back";
        }
        credential.signCount = count;
        return null;
    }

    private Credential find(String credentialId) {
        for (Credential c : credentials.values()) {
            if (c.credentialId.equals(credentialId)) {
                return c;
            }
        }
        return null;
    }

    /** A minimal CBOR (RFC 8949) reader: unsigned and negative ints, byte and text strings, arrays, maps. */
    private static final class Cbor {
        private final ByteArrayInputStream in;

        Cbor(byte[] data) {
            in = new ByteArrayInputStream(data);
        }

        Object read() {
            int initial = in.read();
            int major = initial >> 5;
            long length = length(initial & 0x1f);
            switch (major) {
                case 0:
                    return length;
                case 1:
                    return -1 - length;
                case 2:
                    return bytes((int) length);
                case 3:
                    return new String(bytes((int) length), StandardCharsets.UTF_8);
                case 4: {
                    List<Object> items = new ArrayList<>();
                    for (long i = 0; i < length; i++) {
                        items.add(read());
                    }
                    return items;
                }
                case 5: {
                    Map<Object, Object> map = new LinkedHashMap<>();
                    for (long i = 0; i < length; i++) {
                        map.put(read(), read());
                    }
                    return map;
                }
                default:
                    throw new IllegalArgumentException("CBOR type " + major + " not read");
            }
        }

        private long length(int info) {
            if (info < 24) {
                return info;
            }
            int size = info == 24 ? 1 : info == 25 ? 2 : info == 26 ? 4 : 8;
            long value = 0;
            for (int i = 0; i < size; i++) {
                value = (value << 8) | in.read();
            }
            return value;
        }

        private byte[] bytes(int length) {
            byte[] data = new byte[length];
            if (in.read(data, 0, length) != length) {
                throw new IllegalArgumentException("CBOR cut short");
            }
            return data;
        }
    }

    private static byte[] random(int size) {
        byte[] data = new byte[size];
        new SecureRandom().nextBytes(data);
        return data;
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    private static byte[] decode(String b64url) {
        try {
            return b64url == null ? null : Base64.getUrlDecoder().decode(b64url);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String decodeText(String b64url) {
        byte[] data = decode(b64url);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

}
