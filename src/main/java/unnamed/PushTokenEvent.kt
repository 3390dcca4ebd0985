package unnamed

// EventBus event (sticky): a push device token arrived.
class PushTokenEvent(val token: String?)
