package unnamed

// EventBus event: loading the VPN location list failed.
class VpnLocationLoadFailedEvent
