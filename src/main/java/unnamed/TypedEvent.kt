package unnamed

// EventBus event that carries only a type number.
class TypedEvent(val type: Int)
