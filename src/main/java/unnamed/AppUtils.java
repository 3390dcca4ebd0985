package unnamed;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

/**
 * The server addresses, from what activation stored in the "Global" store: "activate_host" (the
 * main domain, host[:port] or a URL) and "activate_backup_domain"; "use_backup_domain" picks
 * which one is in use. Plain hosts are reached over https.
 */
public final class AppUtils {
    private AppUtils() {
    }

    static String toBaseUrl(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return "";
        }
        String url = domain.contains("://") ? domain : "https://" + domain;
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static String getMainBaseUrl() {
        return toBaseUrl(AppComponents.global().decodeString("activate_host", ""));
    }

    public static String getBackupDomain() {
        return AppComponents.global().decodeString("activate_backup_domain", "");
    }

    public static String getBackupBaseUrl() {
        return toBaseUrl(getBackupDomain());
    }

    public static String getBaseUrl() {
        return AppComponents.global().decodeBool("use_backup_domain", false) ? getBackupBaseUrl() : getMainBaseUrl();
    }

    /** Whether the system has an HTTP proxy set. */
    public static boolean isProxyEnabled() {
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }
}
