package unnamed

// Probe failures (N) and successes (Y) per protocol at the time of a node or protocol switch.
class SwitchNodeMetric(val udpN: Int, val udpY: Int, val tcpN: Int, val tcpY: Int)
