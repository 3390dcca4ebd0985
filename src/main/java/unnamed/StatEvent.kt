package unnamed

// Counts of protocol-probe delays since the last "vpn_detect_stat" report: N (no answer), high,
// medium and low, per protocol.
class StatEvent {
    var udpN: Int = 0
    var tcpN: Int = 0
    var udpHigh: Int = 0
    var tcpHigh: Int = 0
    var udpMedium: Int = 0
    var tcpMedium: Int = 0
    var udpLow: Int = 0
    var tcpLow: Int = 0
}
