package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.base.otp.OtpSourceException;
import com.bytedance.topgo.bean.OTPBean;
import com.bytedance.topgo.widget.HomeOtpLayout;

import com.tencent.mmkv.MMKV;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Process-wide flags and small conversions. */
public final class AppState {
    /** Event/metric reporting is on: set from the APM config's availability switch. */
    public static boolean apmAvailabilityEnabled;
    /** The optional upgrade prompt was already dismissed today (skips the stored date check). */
    public static boolean isUpgradeIgnoredToday;

    private static OtpDbHelper otpDb;
    private static Context otpDbOwner;

    private AppState() {
    }

    /**
     * The OTP generator of the VPN connect: the code of the user's own OTP (the otpauth URL that
     * sign-in stores under "otp") for a time step, made as the home OTP card makes its codes.
     * Without a stored OTP it makes no code.
     */
    public static OtpFactory getOtpFactory() {
        return counter -> {
            OTPBean bean = HomeOtpLayout.parseOtpUrl(PreferenceStore.getInstance().getString("otp", ""));
            if (bean == null) {
                throw new OtpSourceException("no OTP secret stored");
            }
            return HomeOtpLayout.codeAt(bean, counter);
        };
    }

    /** The OTP accounts stored now (see {@link Accounts}). */
    public static Accounts current() {
        return new Accounts();
    }

    /**
     * The stored OTP accounts in list order. The account of the stored server OTP ("otp") is the
     * default one; it needs a verification before its code shows while OtpPrefs says so.
     */
    public static final class Accounts {
        public final List<OTPBean> items = new ArrayList<>();

        private Accounts() {
            OTPBean server = HomeOtpLayout.parseOtpUrl(PreferenceStore.getInstance().getString("otp", ""));
            OtpPrefs prefs = new OtpPrefs();
            boolean needVerify = prefs.kv.decodeBool(prefs.keyNeedVerify, false);
            Cursor cursor = getOtpDb().query();
            try {
                while (cursor.moveToNext()) {
                    OTPBean bean = new OTPBean();
                    bean.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    bean.setIssuer(cursor.getString(cursor.getColumnIndexOrThrow("issuer")));
                    bean.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    bean.setSecret(cursor.getString(cursor.getColumnIndexOrThrow("secret")));
                    bean.setAlgorithm(cursor.getString(cursor.getColumnIndexOrThrow("algorithm")));
                    String digits = cursor.getString(cursor.getColumnIndexOrThrow("digits"));
                    String period = cursor.getString(cursor.getColumnIndexOrThrow("period"));
                    if (digits != null && digits.matches("\\d+")) {
                        bean.setDigits(Integer.parseInt(digits));
                    }
                    if (period != null && period.matches("\\d+")) {
                        bean.setPeriod(Integer.parseInt(period));
                    }
                    bean.setDefault(server != null && server.getSecret().equals(bean.getSecret()));
                    bean.setNeedVerify(bean.isDefault() && needVerify);
                    items.add(bean);
                }
            } finally {
                OtpDbHelper.closeCursor(cursor);
            }
        }
    }

    public static OtpTimeStep getOtpTimeStep() {
        return new OtpTimeStep();
    }

    /** The OTP account database of the running application, opened on first use. */
    public static synchronized OtpDbHelper getOtpDb() {
        if (otpDb == null || otpDbOwner != TopGoApplication.getInstance()) {
            if (otpDb != null) {
                otpDb.close();
            }
            otpDbOwner = TopGoApplication.getInstance();
            otpDb = new OtpDbHelper(otpDbOwner);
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
