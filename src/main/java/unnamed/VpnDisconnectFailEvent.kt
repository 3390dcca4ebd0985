package unnamed

// EventBus event: a VPN disconnect failed.
class VpnDisconnectFailEvent
