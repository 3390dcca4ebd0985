package unnamed

import com.tencent.mmkv.MMKV

// The VPN settings store ("vpn_config": vpn_udp_test_enabled, vpn_delay_metric_high/low,
// vpn_tips_enable).
class VpnConfigKV {
    val kv: MMKV = MMKV.mmkvWithID("vpn_config", MMKV.MULTI_PROCESS_MODE)
}
