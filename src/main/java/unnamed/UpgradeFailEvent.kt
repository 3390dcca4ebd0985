package unnamed

// EventBus event: the upgrade download failed, with what the user is told.
class UpgradeFailEvent(val message: String? = null)
