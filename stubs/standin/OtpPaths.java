// Stand-in of the one-time-code checks of the company's servers (not the real service), used by
// StandInServer and VpnNodeServer:
// - POST /api/mfa/code/send {scene, type}: sends the signed-in user a code of a second factor the
//   user has (StandInServer.mfaType), kept in the same store as sign-in's MFA codes (sentCodes,
//   under the user id);
// - POST /api/mfa/code/verify {scene, type, code}: accepts that code once;
// - the VPN node's check of the "otp" of /vpn/conn: the time-based code (RFC 6238, 30 s steps, the
//   step before and after accepted too) of the user's OTP seed.
package standin;

import static standin.StandInServer.envelope;
import static standin.StandInServer.stringField;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;

public final class OtpPaths {
    /** The code a node refuses a connection with when its "otp" is missing or wrong. */
    public static final int OTP_REFUSED = 1003;

    private static final Random RANDOM = new Random();

    private OtpPaths() {
    }

    static MockResponse sendCode(StandInServer server, String body) {
        String type = stringField(body, "type");
        if (type == null || !type.equals(server.mfaType)) {
            return envelope(10004, "this second factor is not set up", null);
        }
        server.sentCodes.put(server.userId, String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000)));
        return envelope(0, "ok", "{\"result\":\"success\"}");
    }

    static MockResponse verifyCode(StandInServer server, String body) {
        String code = stringField(body, "code");
        if (code == null || !code.equals(server.sentCodes.get(server.userId))) {
            return envelope(10002, "wrong verification code", null);
        }
        server.sentCodes.remove(server.userId);
        return envelope(0, "ok", "{\"result\":\"success\"}");
    }

    /** The node's refusal (a JSON body) of a /vpn/conn request, or null when its otp is good or no seed is set. */
    static String nodeRefusal(String seed, String body) {
        if (seed == null) {
            return null;
        }
        String otp = stringField(body, "otp");
        long step = System.currentTimeMillis() / 30_000L;
        for (long s = step - 1; otp != null && s <= step + 1; s++) {
            if (otp.equals(totp(seed, s))) {
                return null;
            }
        }
        return "{\"code\":" + OTP_REFUSED + ",\"message\":\"the one-time code is wrong\"}";
    }

    /** The six-digit HMAC-SHA1 code of a base32 seed for one 30 s time step. */
    public static String totp(String base32Seed, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(base32(base32Seed), "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int offset = hash[hash.length - 1] & 0xf;
            int binary = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
            return String.format(Locale.ROOT, "%06d", binary % 1_000_000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] base32(String text) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        ByteBuffer out = ByteBuffer.allocate(text.length());
        int buffer = 0;
        int bits = 0;
        for (char c : text.toUpperCase(Locale.ROOT).toCharArray()) {
            int value = alphabet.indexOf(c);
            if (value < 0) {
                continue;
            }
            buffer = (buffer << 5) | value;
            bits += 5;
            if (bits >= 8) {
                out.put((byte) (buffer >> (bits - 8)));
                bits -= 8;
            }
        }
        byte[] key = new byte[out.position()];
        out.flip();
        out.get(key);
        return key;
    }
}
