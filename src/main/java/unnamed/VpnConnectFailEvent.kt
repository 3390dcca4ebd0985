package unnamed

import com.bytedance.topgo.base.vpn.ConnStatus

// EventBus event: a VPN connect failed, with its status, error code and message (all null when the
// connect failed before any status existed).
class VpnConnectFailEvent(val status: ConnStatus?, val code: Int?, val msg: String?)
