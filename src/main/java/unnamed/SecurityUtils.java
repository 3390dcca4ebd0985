package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.bytedance.topgo.TopGoApplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The device's identity, and the check of links signed for this device. */
public final class SecurityUtils {
    /** How far (seconds) a signed link's ts may be from the device clock. */
    public static final long SIGN_MAX_AGE_SECONDS = 300L;

    private SecurityUtils() {
    }

    /**
     * The device id: Settings.Secure.ANDROID_ID, or, where the platform gives none, a random UUID
     * made once and kept in the app's preferences.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /**
     * Checks a link signed for this device. ts is the signing time in Unix seconds and must lie
     * within {@link #SIGN_MAX_AGE_SECONDS} of now. token must be the lower- or upper-case hex of
     * HMAC-SHA256, keyed with the UTF-8 bytes of {@link #getDeviceId}, over the UTF-8 text
     * "k1=v1&k2=v2..." of params (every parameter but the token, ts included) sorted by key.
     */
    public static boolean verifySign(String token, long ts, Map<String, String> params) {
        long now = System.currentTimeMillis() / 1000L;
        if (Math.abs(now - ts) > SIGN_MAX_AGE_SECONDS) {
            Logger.e("SecurityUtils", "verifySign: ts " + ts + " is out of range");
            return false;
        }
        String expected = sign(getDeviceId(TopGoApplication.instance), params);
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                token.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
    }

    private static String sign(String key, Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8));
            return ArrayUtils.bytesToHex(digest).toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256 unavailable", e);
        }
    }
}
