package unnamed;

import com.tencent.mmkv.MMKV;

/**
 * Account settings the server sends, kept in the "setting_pfs" MMKV store: the VPN status
 * (-1 when the server sends none), the older VPN switch, and flags such as is_vibrate_on and
 * is_vpn_first.
 */
public final class SettingPrefs {
    private SettingPrefs() {
    }

    private static MMKV kv() {
        return MMKV.mmkvWithID("setting_pfs");
    }

    public static int getVpnStatus() {
        return kv().decodeInt("vpn_status", -1);
    }

    public static boolean isVpnEnable() {
        return kv().decodeBool("is_vpn_enable", false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return kv().decodeBool(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        kv().encode(key, value);
    }
}
