package unnamed

import kotlinx.coroutines.delay

/**
 * Repeatedly runs [DisasterToleranceManager.checkDisaster], pausing 15 seconds after each run.
 */
class PeriodicCheckCoroutine {
    suspend fun run() {
        var times = 0
        // The loop stops after Int.MAX_VALUE runs, so the counter never overflows.
        while (times < Int.MAX_VALUE) {
            DisasterToleranceManager.checkDisaster()
            delay(15000L)
            times++
        }
    }
}
