package unnamed;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

/** Keys for the app's encrypted stores. */
public final class CryptUtils {
    private CryptUtils() {
    }

    /**
     * The MMKV crypt key (MMKV takes at most 16 bytes) of stores bound to this device: the first
     * 16 lower-case hex digits of SHA-256 over the UTF-8 text "packageName:deviceId".
     */
    public static String getMMKVSecretKey(Context context) {
        String text = context.getPackageName() + ":" + SecurityUtils.getDeviceId(context);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return ArrayUtils.bytesToHex(digest).toLowerCase(Locale.ROOT).substring(0, 16);
        } catch (Exception e) {
            throw new IllegalStateException("SHA-256 unavailable", e);
        }
    }
}
