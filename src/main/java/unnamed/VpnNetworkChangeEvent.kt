package unnamed

// EventBus event (sticky): the network changed while the VPN is on.
class VpnNetworkChangeEvent
