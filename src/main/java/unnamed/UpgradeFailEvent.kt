package unnamed

// EventBus event: the upgrade download failed.
class UpgradeFailEvent
