package unnamed;

import android.net.Uri;
import android.util.Base64;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns an authenticator export QR code ("otpauth-migration://offline?data=...") into otpauth://
 * URLs, one per account. The data parameter is base64 of the protobuf message
 * <pre>
 * message MigrationPayload { repeated OtpParameters otp_parameters = 1; ... }
 * message OtpParameters { bytes secret = 1; string name = 2; string issuer = 3;
 *     Algorithm algorithm = 4; DigitCount digits = 5; OtpType type = 6; int64 counter = 7; }
 * Algorithm: 1 SHA1, 2 SHA256, 3 SHA512, 4 MD5; DigitCount: 1 six, 2 eight; OtpType: 1 HOTP, 2 TOTP
 * </pre>
 */
public final class OtpMigrationDecoder {
    /**
     * The standard base32 alphabet: indexes 0 to 25 are A to Z and 26 to 31 are 2 to 7, one
     * character per 5-bit group.
     */
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private OtpMigrationDecoder() {
    }

    /** Throws when the text is not a migration URL or its data cannot be read. */
    public static List<String> decode(String text) throws IOException {
        Uri uri = Uri.parse(text);
        if (!"otpauth-migration".equals(uri.getScheme())) {
            throw new IOException("not an otpauth-migration url");
        }
        String data = uri.getQueryParameter("data");
        if (data == null) {
            throw new IOException("no data");
        }
        // getQueryParameter turns an unescaped '+' of the base64 text into a space.
        byte[] payload = Base64.decode(data.replace(' ', '+'), Base64.DEFAULT);
        CodedInputStream input = CodedInputStream.newInstance(payload);
        List<String> urls = new ArrayList<>();
        // readTag returns 0 at the end of the bytes. The field number is tag >>> 3 because the low
        // three bits hold the wire type. Any other field is skipped whole, and each field 1 adds
        // one URL, in input order.
        for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
            if (tag >>> 3 == 1) {
                urls.add(toUrl(input.readByteArray()));
            } else {
                input.skipField(tag);
            }
        }
        return urls;
    }

    private static String toUrl(byte[] parameters) throws IOException {
        CodedInputStream input = CodedInputStream.newInstance(parameters);
        // These defaults stand for absent fields: type 0 gives a TOTP URL, algorithm 0 gives SHA1
        // and digits 0 gives six.
        byte[] secret = new byte[0];
        String name = "";
        String issuer = "";
        int algorithm = 0;
        int digits = 0;
        int type = 0;
        long counter = 0;
        for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
            switch (tag >>> 3) {
                case 1:
                    secret = input.readByteArray();
                    break;
                case 2:
                    name = input.readString();
                    break;
                case 3:
                    issuer = input.readString();
                    break;
                case 4:
                    algorithm = input.readEnum();
                    break;
                case 5:
                    digits = input.readEnum();
                    break;
                case 6:
                    type = input.readEnum();
                    break;
                case 7:
                    counter = input.readInt64();
                    break;
                default:
                    input.skipField(tag);
            }
        }
        boolean hotp = type == 1;
        // The issuer prefix is added only when the name lacks it. Issuer "Mail" with name "user"
        // gives "Mail:user", while the name "Mail:user" stays unchanged.
        String label = issuer.isEmpty() || name.startsWith(issuer + ":") ? name : issuer + ":" + name;
        Uri.Builder builder = new Uri.Builder().scheme("otpauth").authority(hotp ? "hotp" : "totp")
                .appendPath(label)
                .appendQueryParameter("secret", base32(secret));
        if (!issuer.isEmpty()) {
            builder.appendQueryParameter("issuer", issuer);
        }
        builder.appendQueryParameter("algorithm", algorithm == 2 ? "SHA256" : algorithm == 3 ? "SHA512"
                : algorithm == 4 ? "MD5" : "SHA1");
        builder.appendQueryParameter("digits", digits == 2 ? "8" : "6");
        if (hotp) {
            builder.appendQueryParameter("counter", String.valueOf(counter));
        } else {
            // No period field is read, so every TOTP URL gets 30 seconds.
            builder.appendQueryParameter("period", "30");
        }
        return builder.build().toString();
    }

    private static String base32(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : bytes) {
            // Bits pile up in buffer, and each full 5-bit group is written from the top. Byte 0xFF
            // emits index 31, '7', and leaves 3 bits.
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                out.append(BASE32.charAt((buffer >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        // The leftover bits are padded with zeros on the right, and no '=' is added, so 0xFF ends
        // as "74".
        if (bits > 0) {
            out.append(BASE32.charAt((buffer << (5 - bits)) & 31));
        }
        return out.toString();
    }
}
