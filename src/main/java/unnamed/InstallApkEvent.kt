package unnamed

// EventBus event: a downloaded upgrade APK, checked, ready to install.
class InstallApkEvent {
    var apkFile: String? = null
}
