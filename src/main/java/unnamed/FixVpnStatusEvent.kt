package unnamed

// EventBus event: the VPN status shown must be fixed up.
class FixVpnStatusEvent
