/*
 * Runs the SPA retry task every ten minutes, and cancelling the coroutine stops it at the delay.
 */
package unnamed

import kotlinx.coroutines.delay

suspend fun PeriodicSpaRetryCoroutine() {
        // 10分钟
        val interval = 10L * 60 * 1000
        val maxCount = Int.MAX_VALUE
        for (i in 1..maxCount) {
            SpaRetryTask.instance.run()
            delay(interval)
        }
    }
