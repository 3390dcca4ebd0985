package unnamed

/**
 * Repeatedly runs [DisasterToleranceManager.checkDisaster], pausing 15 seconds after each run.
 */
class PeriodicCheckCoroutine {
    suspend fun run() {
        var times = 0
        // The loop stops after Int.MAX_VALUE runs, so the counter never overflows.
        while (times < Int.MAX_VALUE) {
            DisasterToleranceManager.checkDisaster()
            DelayUtils.delay(15000L)
            times++
        }
    }
}
