package unnamed;

import android.content.Context;

import com.bytedance.topgo.TopGoApplication;

import com.tencent.mmkv.MMKV;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Process-wide flags and small conversions. */
public final class AppState {
    /** Event/metric reporting is on: set from the APM config's availability switch. */
    public static boolean apmAvailabilityEnabled;
    /** The optional upgrade prompt was already dismissed today (skips the stored date check). */
    public static boolean isUpgradeIgnoredToday;

    private static OtpDbHelper otpDb;

    private AppState() {
    }

    /** The OTP generator of the VPN connect; without a stored OTP secret it makes no code. */
    public static OtpFactory getOtpFactory() {
        return counter -> {
            throw new com.bytedance.topgo.base.otp.OtpSourceException("no OTP secret stored");
        };
    }

    public static DbCursorUtil getDbCursor() {
        return new DbCursorUtil();
    }

    /** The OTP account database, opened on first use. */
    public static synchronized OtpDbHelper getOtpDb() {
        if (otpDb == null) {
            otpDb = new OtpDbHelper(TopGoApplication.getInstance());
        }
        return otpDb;
    }

    /** Remembers that the upgrade prompt for this version was answered today (store "upgrade.xml"). */
    public static void recordUpgradePrompt(String versionStr) {
        MMKV preference = MMKV.mmkvWithID("upgrade.xml");
        preference.putString("date", new SimpleDateFormat("yyyyMMdd").format(new Date()));
        preference.putString("version", versionStr);
        preference.apply();
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Whether the IPv4 address lies in the IPv4 route "a.b.c.d/n". */
    public static boolean isIpInSplitRoute(String ip, String route) {
        int slash = route.indexOf('/');
        String network = slash < 0 ? route : route.substring(0, slash);
        int prefix = slash < 0 ? 32 : Integer.parseInt(route.substring(slash + 1).trim());
        long mask = prefix == 0 ? 0 : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
        return (ipv4ToLong(ip) & mask) == (ipv4ToLong(network) & mask);
    }

    private static long ipv4ToLong(String ip) {
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            throw new IllegalArgumentException("not an IPv4 address: " + ip);
        }
        long value = 0;
        for (String part : parts) {
            int octet = Integer.parseInt(part);
            if (octet < 0 || octet > 255) {
                throw new IllegalArgumentException("not an IPv4 address: " + ip);
            }
            value = (value << 8) | octet;
        }
        return value;
    }

    /** Display name of the company Wi-Fi certificate installed for an activation code. */
    public static String toCertName(String activateCode) {
        return activateCode + "_wifi_cert";
    }
}
