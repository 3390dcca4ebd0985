package unnamed

// EventBus event: the VPN state of the 1 s status poll: connected or not, mode, location name,
// traffic per second up and down, and how long it has been connected ("HH:MM:SS").
class VpnConnectStatusEvent {
    var isConnected: Boolean = false
    var mode: Int = 0
    var connLine: String = ""
    var flowUpSpeed: Double = 0.0
    var flowDownSpeed: Double = 0.0
    var duration: String = "00:00:00"
}
