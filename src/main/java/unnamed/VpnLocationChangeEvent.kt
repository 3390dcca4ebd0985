package unnamed

// EventBus event (sticky): a VPN node change ended, successfully or not.
class VpnLocationChangeEvent(val isSuccess: Boolean)
