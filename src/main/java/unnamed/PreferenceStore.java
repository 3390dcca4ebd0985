package unnamed;

import android.content.Context;

import com.bytedance.topgo.TopGoApplication;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's key-value stores over MMKV. {@link #getInstance()} is the account store (MMKV's
 * default one); {@link #get(int, String)} opens a named store such as "Global", which holds what
 * outlives a sign-in (activation code and host, ...). Objects are kept as JSON with their class
 * name.
 */
public final class PreferenceStore {
    private static PreferenceStore instance;
    private static final Map<String, PreferenceStore> named = new HashMap<>();

    public final MMKV mmkv;

    private PreferenceStore(MMKV mmkv) {
        this.mmkv = mmkv;
    }

    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore(MMKV.defaultMMKV());
        }
        return instance;
    }

    /** mode is a SharedPreferences mode: Context.MODE_MULTI_PROCESS (4) opens it multi-process. */
    @SuppressWarnings("deprecation")
    public static synchronized PreferenceStore get(int mode, String name) {
        PreferenceStore store = named.get(name);
        if (store == null) {
            int mmkvMode = (mode & Context.MODE_MULTI_PROCESS) != 0 ? MMKV.MULTI_PROCESS_MODE : MMKV.SINGLE_PROCESS_MODE;
            store = new PreferenceStore(MMKV.mmkvWithID(name, mmkvMode));
            named.put(name, store);
        }
        return store;
    }

    @SuppressWarnings("deprecation")
    private static PreferenceStore global() {
        return get(Context.MODE_MULTI_PROCESS, "Global");
    }

    public String getString(String key, String defaultValue) {
        return mmkv.decodeString(key, defaultValue);
    }

    public void putString(String key, String value) {
        mmkv.encode(key, value);
    }

    public boolean getBoolean(String key) {
        return mmkv.decodeBool(key, false);
    }

    public void putBoolean(String key, boolean value) {
        mmkv.encode(key, value);
    }

    public String getGlobalString(String key) {
        return global().getString(key, null);
    }

    public void putGlobalString(String key, String value) {
        global().putString(key, value);
    }

    public boolean getGlobalBoolean(String key) {
        return global().getBoolean(key);
    }

    public void putObject(Object value, String key) {
        if (value == null) {
            mmkv.remove(key);
            mmkv.remove(key + "@class");
            return;
        }
        mmkv.encode(key, TopGoApplication.getGson().toJson(value));
        mmkv.encode(key + "@class", value.getClass().getName());
    }

    /** A missing object, or one that no longer reads as its class, gives defaultValue. */
    public Object getObject(String key, Object defaultValue) {
        String json = mmkv.decodeString(key, null);
        String className = mmkv.decodeString(key + "@class", null);
        if (json == null || className == null) {
            return defaultValue;
        }
        try {
            return TopGoApplication.getGson().fromJson(json, Class.forName(className));
        } catch (Exception e) {
            Logger.error("PreferenceStore", "failed to read object " + key, e);
            return defaultValue;
        }
    }
}
