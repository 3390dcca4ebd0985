package unnamed

// EventBus event: a VPN mode switch ended, successfully or not.
class VpnModeChangeEvent(val success: Boolean)
