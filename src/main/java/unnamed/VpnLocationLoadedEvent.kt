package unnamed

// EventBus event (sticky): the VPN location list is loaded.
class VpnLocationLoadedEvent
