package unnamed

/**
 * The SPA retry (PeriodicSpaRetryCoroutine, every 10 min): while activation has SPA on, an auth
 * loop that ended (the server had turned SPA off) starts again.
 */
class SpaRetryTask : Runnable {
    override fun run() {
        if (PreferenceStore.getInstance().getGlobalBoolean("activate_spa_enable") && SpaDetectHelper.loopJob?.isActive != true) {
            SpaDetectHelper.startLoop()
        }
    }

    companion object {
        @JvmField
        val instance = SpaRetryTask()
    }
}
