package unnamed

// The connected session as stored in "vpn_connect_event" (Gson), reported as an abnormal close
// when the app died without disconnecting.
class VpnConnectEvent {
    var vpnId: Int = 0
    var mode: String = ""
    var proto: Int = 0
}
