package unnamed

// EventBus event: the API host changed for disaster tolerance; reload the home data.
class DisasterReloadEvent
