/*
 * Static accessors for the selected VPN settings kept in the MMKV instance with ID vpn_selected.
 * Each call opens that instance by ID and reads or writes one key. Most methods catch any
 * exception, log it through Logger and fall back to null, "Auto", 0 or SPLIT. saveMode stores both
 * the mode int and its name, but getMode reads back only the int.
 */
package unnamed;

import com.bytedance.topgo.bean.VpnInfoBean;
import com.tencent.mmkv.MMKV;

public abstract class VpnPreferences {
    /**
     * Fallback for the integer getters when a key is absent.
     */
    public static final int DEFAULT_VALUE = 0;

    public static String getDomain() {
        try {
            return MMKV.mmkvWithID("vpn_selected").decodeString("vpn_domain", null);
        } catch (Exception e) {
            Logger.error("VpnPreferences", "failed to getDomain", e);
            return null;
        }
    }

    public static VpnInfoBean.VpnMode getMode() {
        int storedMode;
        // A failed read uses -1, the same value as an absent key.
        int fallback = -1;
        try {
            storedMode = MMKV.mmkvWithID("vpn_selected").decodeInt("selected_mode_int", -1);
        } catch (Exception e) {
            Logger.error("VpnPreferences", "failed to get mode", e);
            storedMode = fallback;
        }
        VpnInfoBean.VpnMode mode = VpnInfoBean.VpnMode.FULL;
        // Modes are checked in the order FULL, SPLIT, RELPY; a SPLIT match and every unmatched
        // value both reach the final return.
        if (storedMode == mode.getMode()) {
            return mode;
        }
        // Unknown values fall back to SPLIT.
        VpnInfoBean.VpnMode vpnMode = VpnInfoBean.VpnMode.SPLIT;
        if (storedMode != vpnMode.getMode()) {
            VpnInfoBean.VpnMode relpyMode = VpnInfoBean.VpnMode.RELPY;
            if (storedMode == relpyMode.getMode()) {
                return relpyMode;
            }
        }
        return vpnMode;
    }

    public static String getNextNode() {
        try {
            return MMKV.mmkvWithID("vpn_selected").decodeString("selected_vpn_nextnode", null);
        } catch (Exception e) {
            Logger.error("VpnPreferences", "failed to getNextNode", e);
            return null;
        }
    }

    /**
     * There is no try block here, so a store exception reaches the caller instead of giving 0.
     */
    public static int getExportId() {
        return MMKV.mmkvWithID("vpn_selected").decodeInt("vpn_export_id", DEFAULT_VALUE);
    }

    public static String getNode() {
        try {
            String node = MMKV.mmkvWithID("vpn_selected").decodeString("selected_vpn_node", null);
            // A missing node and a read failure both yield "Auto", so callers cannot tell them
            // apart.
            return node == null ? "Auto" : node;
        } catch (Exception e) {
            Logger.error("VpnPreferences", "failed to getNode", e);
            return "Auto";
        }
    }

    public static int getVpnListRefreshDuration() {
        try {
            return MMKV.mmkvWithID("vpn_selected").decodeInt("vpn_list_refresh_duration", DEFAULT_VALUE);
        } catch (Exception e) {
            Logger.error("VpnPreferences", "failed to getVpnListRefreshDuration", e);
            return DEFAULT_VALUE;
        }
    }

    public static void saveMode(VpnInfoBean.VpnMode vpnMode) {
        try {
            MMKV mmkv = MMKV.mmkvWithID("vpn_selected");
            // A null mode throws inside the try and is only logged; if this encode succeeds and
            // the next fails, the int is stored without its name.
            mmkv.encode("selected_mode_int", vpnMode.getMode());
            mmkv.encode("selected_mode_name", vpnMode.getName());
        } catch (Exception e) {
            Logger.error("VpnPreferences", "failed to saveMode" + vpnMode, e);
        }
    }

    /**
     * A null node is dropped without writing, so the stored value is kept.
     */
    public static void saveNode(String node) {
        if (node != null) {
            try {
                MMKV.mmkvWithID("vpn_selected").encode("selected_vpn_node", node);
            } catch (Exception e) {
                Logger.error("VpnPreferences", "failed to saveNode" + node, e);
            }
        }
    }
}
