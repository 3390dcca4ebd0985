/*
 * Builds an authenticator export QR text from saved OTP accounts. encode writes one nested message
 * per account, built by parameters, as field 1. It then adds the payload's trailing fields and
 * puts the base64 of the bytes in the URL's data parameter.
 */
package unnamed;

import android.net.Uri;
import android.util.Base64;

import com.bytedance.topgo.bean.OTPBean;
import com.bytedance.topgo.widget.HomeOtpLayout;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Writes OTP accounts as one authenticator export QR text ("otpauth-migration://offline?data=..."),
 * the format OtpMigrationDecoder reads: a MigrationPayload (version 1, one batch) of time-based
 * OtpParameters.
 */
public final class OtpMigrationEncoder {
    private OtpMigrationEncoder() {
    }

    public static String encode(List<OTPBean> beans) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(payload);
        for (OTPBean bean : beans) {
            out.writeByteArray(1, parameters(bean));
        }
        // Fields 2, 3 and 4 mark version 1 and batch 0 of a single batch.
        out.writeInt32(2, 1);
        out.writeInt32(3, 1);
        out.writeInt32(4, 0);
        // flush moves the stream's buffered bytes into payload; without it, toByteArray can come
        // back short.
        out.flush();
        String data = Base64.encodeToString(payload.toByteArray(), Base64.NO_WRAP);
        return new Uri.Builder().scheme("otpauth-migration").authority("offline")
                .appendQueryParameter("data", data).build().toString();
    }

    private static byte[] parameters(OTPBean bean) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeByteArray(1, HomeOtpLayout.base32(bean.getSecret() == null ? "" : bean.getSecret()));
        out.writeString(2, bean.getEmail() == null ? "" : bean.getEmail());
        out.writeString(3, bean.getIssuer() == null ? "" : bean.getIssuer());
        // Matching uses the upper-cased name, so "sha256" gives enum 2. A null or unknown name
        // falls back to 1, SHA1.
        String algorithm = bean.getAlgorithm() == null ? "SHA1" : bean.getAlgorithm().toUpperCase();
        out.writeEnum(4, "SHA256".equals(algorithm) ? 2 : "SHA512".equals(algorithm) ? 3 : "MD5".equals(algorithm) ? 4 : 1);
        out.writeEnum(5, bean.getDigits() == 8 ? 2 : 1);
        // The type is always 2, time-based, and no counter or period is written.
        out.writeEnum(6, 2);
        out.flush();
        return bytes.toByteArray();
    }
}
