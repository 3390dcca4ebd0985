/*
 * Keeps one shared instance that saves OkHttp cookies as JSON strings in an MMKV store, keyed by
 * the caller's name. On read it rebuilds each cookie and drops expired or unreadable ones.
 * getAllCookies reads every stored name through getCookie, so the same expiry and parse rules
 * apply to it. Plain values come from the Global store, and stored objects come through
 * PreferenceStore.
 */
package unnamed;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.Cookie;

/**
 * The HTTP layer's store: the server's cookies (MMKV "cookie_store", one JSON record per name),
 * the device id, and the values it reads from the "Global" store that activation fills.
 */
public final class AppComponents {
    private static final AppComponents INSTANCE = new AppComponents();

    private AppComponents() {
    }

    public static AppComponents getInstance() {
        return INSTANCE;
    }

    /**
     * Each store is opened on every call in multi-process mode, so the app's other processes see
     * the same cookies and values.
     */
    private static MMKV cookies() {
        return MMKV.mmkvWithID("cookie_store", MMKV.MULTI_PROCESS_MODE);
    }

    static MMKV global() {
        return MMKV.mmkvWithID("Global", MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * The record keeps every Cookie attribute that getCookie needs to rebuild it, plus persist. A
     * later put under the same name replaces the earlier record. A JSON error is only logged,
     * which leaves any old record as it was.
     */
    public void putCookie(String name, Cookie cookie, boolean persist) {
        try {
            JSONObject json = new JSONObject()
                    .put("name", cookie.name()).put("value", cookie.value())
                    .put("domain", cookie.domain()).put("path", cookie.path())
                    .put("expiresAt", cookie.expiresAt()).put("secure", cookie.secure())
                    .put("httpOnly", cookie.httpOnly()).put("hostOnly", cookie.hostOnly())
                    .put("persist", persist);
            cookies().encode(name, json.toString());
        } catch (JSONException e) {
            Logger.error("AppComponents", "putCookie failed", e);
        }
    }

    public Cookie getCookie(String name) {
        String stored = cookies().decodeString(name, null);
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            // An expired record gives null but is not removed from the store. For example, an
            // expiresAt one millisecond before now returns null.
            if (json.getLong("expiresAt") < System.currentTimeMillis()) {
                return null;
            }
            Cookie.Builder builder = new Cookie.Builder().name(json.getString("name")).value(json.getString("value"))
                    .path(json.getString("path")).expiresAt(json.getLong("expiresAt"));
            // hostOnly chooses between hostOnlyDomain and domain, so the rebuilt cookie matches
            // the same hosts as the saved one.
            if (json.getBoolean("hostOnly")) {
                builder.hostOnlyDomain(json.getString("domain"));
            } else {
                builder.domain(json.getString("domain"));
            }
            if (json.getBoolean("secure")) {
                builder.secure();
            }
            if (json.getBoolean("httpOnly")) {
                builder.httpOnly();
            }
            return builder.build();
        } catch (JSONException | IllegalArgumentException e) {
            Logger.error("AppComponents", "getCookie failed", e);
            return null;
        }
    }

    public void clearCookies() {
        cookies().clear();
    }

    public ArrayList<Cookie> getAllCookies() {
        ArrayList<Cookie> result = new ArrayList<>();
        for (String name : cookies().getAll().keySet()) {
            Cookie cookie = getCookie(name);
            if (cookie != null) {
                result.add(cookie);
            }
        }
        return result;
    }

    /**
     * A missing key gives an empty string, never null.
     */
    public String getValue(String key) {
        return global().decodeString(key, "");
    }

    /** An object the app stored (PreferenceStore.putObject), such as the diagnose config. */
    public Object getObject(String key, Object defaultValue) {
        return PreferenceStore.getInstance().getObject(key, defaultValue);
    }

    /** Keeps value under key in the "Global" store (e.g. the organisation unit chosen at sign-in). */
    public void putString(String key, String value) {
        global().encode(key, value);
    }
}
