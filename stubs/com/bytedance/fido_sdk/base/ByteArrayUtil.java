// Stand-in for the vendor FIDO SDK (not published on any registry): base64 helpers with the
// members the app calls.
package com.bytedance.fido_sdk.base;

import java.util.Base64;

public final class ByteArrayUtil {
    public static final ByteArrayUtil INSTANCE = new ByteArrayUtil();

    private ByteArrayUtil() {
    }

    /** Decodes base64 in either alphabet (standard or URL-safe), padded or not. */
    public byte[] decodeBase64(String value) {
        String s = value.trim().replace('-', '+').replace('_', '/').replace("=", "");
        return Base64.getDecoder().decode(s + "==".substring(0, (4 - s.length() % 4) % 4));
    }

    /** base64url without padding, as WebAuthn writes binary fields. */
    public String encodeBase64URL(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
