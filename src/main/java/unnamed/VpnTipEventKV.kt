package unnamed

import com.bytedance.topgo.TopGoApplication
import com.tencent.mmkv.MMKV

// The store of VPN tips ("vpn_tips_event"); the recovery tip lives under "vpn_recovery_event".
class VpnTipEventKV {
    val kv: MMKV = MMKV.mmkvWithID("vpn_tips_event", MMKV.MULTI_PROCESS_MODE)

    fun recoveryEvent(): VpnTipEvent? {
        val json = kv.decodeString("vpn_recovery_event")
        if (json.isNullOrEmpty()) return null
        return try {
            TopGoApplication.getGson().fromJson(json, VpnTipEvent::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
