package unnamed

// EventBus event: upgrade download progress.
class UpgradeProgressEvent(val progress: Int)
