package unnamed

import com.bytedance.topgo.TopGoApplication
import java.io.File

/**
 * Checks the log directory of the current process, then handles the pending files.
 */
class LogCleanupCoroutine {
    suspend fun run() {
        // The main process uses "logs" and other processes use "logs_vpn", so each checks only its
        // own directory.
        val logDir = if (TopGoApplication.instance.isMainProcess) {
            File(EventCacheStore.getLogDir(), "logs")
        } else {
            File(EventCacheStore.getLogDir(), "logs_vpn")
        }
        if (EventCacheStore.shouldUpload(logDir)) {
            EventCacheStore.markUploaded(logDir)
        }
        // This runs whether or not the directory was marked.
        EventCacheStore.uploadPendingFiles()
    }
}
