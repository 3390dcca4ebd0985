package unnamed

// EventBus event (sticky): disconnect the SSIDs the employee Wi-Fi setting lists for removal.
class RemoveSsidEvent
