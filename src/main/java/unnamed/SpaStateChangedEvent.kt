package unnamed

// EventBus event: the SPA knock state changed.
class SpaStateChangedEvent
