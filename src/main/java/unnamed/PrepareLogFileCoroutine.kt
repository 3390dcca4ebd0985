/*
 * Creates the log directory if needed, stores a zip path named with the current millis in the
 * shared reference, and returns the compression result; the path is stored even if compression
 * fails.
 */
package unnamed

import com.bytedance.topgo.TopGoApplication
import java.io.File
import kotlin.jvm.internal.Ref

internal suspend fun PrepareLogFileCoroutine(tmpZipLogFile: Ref.ObjectRef<String?>): Boolean {
    val fbLogRootDir = File(TopGoApplication.appDir, "fbdir")
    if (!fbLogRootDir.exists()) {
        fbLogRootDir.mkdirs()
    }
    tmpZipLogFile.element = File(fbLogRootDir, "lg_${System.currentTimeMillis()}.zip").absolutePath
    return LogFileManager.compressLogs(tmpZipLogFile.element)
}
