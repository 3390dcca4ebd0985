package unnamed

// EventBus event: the vibrate setting changed.
class VibrateChangeEvent
