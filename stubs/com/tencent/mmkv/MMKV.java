// Stand-in for Tencent's MMKV (com.tencent:mmkv): the served artifact's native library does not
// load on the JVM. A small key-value store with only the members the app calls, under MMKV's own
// names; each id is kept in memory and written through to one file under the root directory.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Each write serializes the whole map of its id with Java object streams, where MMKV uses
 * memory-mapped native files. A file that fails to deserialize is read here as an empty store.
 */
public class MMKV implements SharedPreferences, SharedPreferences.Editor {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    // Each MMKV object is a handle on its id; the values live in one map per id for the current
    // root directory, so handles kept across an initialize() see the same store as new ones.
    private static final Map<String, HashMap<String, Object>> stores = new HashMap<>();
    private static File rootDir;

    private final String id;

    private MMKV(String id) {
        this.id = id;
    }

    public static String initialize(Context context) {
        synchronized (stores) {
            rootDir = new File(context.getFilesDir(), "mmkv");
            rootDir.mkdirs();
            stores.clear();
            return rootDir.getAbsolutePath();
        }
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID("mmkv.default");
    }

    public static MMKV mmkvWithID(String mmapID) {
        return mmkvWithID(mmapID, SINGLE_PROCESS_MODE, null);
    }

    public static MMKV mmkvWithID(String mmapID, int mode) {
        return mmkvWithID(mmapID, mode, null);
    }

    /**
     * Mode and cryptKey are ignored here. MMKV encrypts a store opened with a cryptKey and locks
     * it across processes in MULTI_PROCESS_MODE, while this stub keeps one plain map per process.
     */
    public static MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        synchronized (stores) {
            if (rootDir == null) {
                throw new IllegalStateException("You should Call MMKV.initialize() first.");
            }
        }
        return new MMKV(mmapID);
    }

    private File file() {
        return new File(rootDir, id.replace('/', '_'));
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> values() {
        synchronized (stores) {
            HashMap<String, Object> values = stores.get(id);
            if (values == null) {
                values = new HashMap<>();
                if (file().exists()) {
                    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file()))) {
                        values = (HashMap<String, Object>) in.readObject();
                    } catch (Exception ignored) {
                    }
                }
                stores.put(id, values);
            }
            return values;
        }
    }

    private boolean put(String key, Object value) {
        synchronized (stores) {
            HashMap<String, Object> values = values();
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()))) {
                out.writeObject(values);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * A key stored under another type gives the default here. MMKV keeps no type with its values
     * and decodes the stored bytes as the type asked for.
     */
    @SuppressWarnings("unchecked")
    private <T> T get(String key, T defaultValue, Class<T> type) {
        synchronized (stores) {
            Object value = values().get(key);
            return type.isInstance(value) ? (T) value : defaultValue;
        }
    }

    public boolean encode(String key, boolean value) { return put(key, value); }
    public boolean encode(String key, int value) { return put(key, value); }
    public boolean encode(String key, long value) { return put(key, value); }
    public boolean encode(String key, String value) { return put(key, value); }

    public boolean decodeBool(String key) { return decodeBool(key, false); }
    public boolean decodeBool(String key, boolean defaultValue) { return get(key, defaultValue, Boolean.class); }
    public int decodeInt(String key) { return decodeInt(key, 0); }
    public int decodeInt(String key, int defaultValue) { return get(key, defaultValue, Integer.class); }
    public long decodeLong(String key) { return decodeLong(key, 0L); }
    public long decodeLong(String key, long defaultValue) { return get(key, defaultValue, Long.class); }
    public String decodeString(String key) { return decodeString(key, null); }
    public String decodeString(String key, String defaultValue) { return get(key, defaultValue, String.class); }


    // SharedPreferences
    @Override public Map<String, ?> getAll() { synchronized (stores) { return new HashMap<>(values()); } }
    @Override public String getString(String key, String defValue) { return decodeString(key, defValue); }
    @Override @SuppressWarnings("unchecked")
    public Set<String> getStringSet(String key, Set<String> defValues) { return get(key, defValues, Set.class); }
    @Override public int getInt(String key, int defValue) { return decodeInt(key, defValue); }
    @Override public long getLong(String key, long defValue) { return decodeLong(key, defValue); }
    @Override public float getFloat(String key, float defValue) { return get(key, defValue, Float.class); }
    @Override public boolean getBoolean(String key, boolean defValue) { return decodeBool(key, defValue); }
    @Override public boolean contains(String key) { synchronized (stores) { return values().containsKey(key); } }
    @Override public Editor edit() { return this; }
    /**
     * MMKV throws UnsupportedOperationException for listener registration; this stub ignores the
     * listener, so no change is ever reported.
     */
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { }

    // SharedPreferences.Editor: every write is applied at once
    @Override public Editor putString(String key, String value) { encode(key, value); return this; }
    @Override public Editor putStringSet(String key, Set<String> values) { put(key, values == null ? null : new HashSet<>(values)); return this; }
    @Override public Editor putInt(String key, int value) { encode(key, value); return this; }
    @Override public Editor putLong(String key, long value) { encode(key, value); return this; }
    @Override public Editor putFloat(String key, float value) { put(key, value); return this; }
    @Override public Editor putBoolean(String key, boolean value) { encode(key, value); return this; }
    @Override public Editor remove(String key) { put(key, null); return this; }
    @Override public Editor clear() { synchronized (stores) { values().clear(); put("", null); } return this; }
    @Override public boolean commit() { return true; }
    @Override public void apply() { }
}
