package unnamed

// EventBus event: the VPN service is bound.
class VpnServiceBoundEvent
