package unnamed

import org.json.JSONObject
import java.io.File
import java.io.RandomAccessFile

/**
 * Writes app events ({"event_name","event_time","dimension","metric"}) into the event cache that
 * EventCacheStore uploads: one JSON object a line, in the current cache file, which is handed to
 * the upload once EventCacheStore.shouldUpload says so.
 */
object EventReporter {
    private const val CURRENT_FILE = "current.log"

    @JvmStatic
    fun report(name: String, dimension: HashMap<String, String>, metric: JSONObject?) {
        if (!AppState.apmAvailabilityEnabled) return
        val event = JSONObject()
        event.put("event_name", name)
        event.put("event_time", System.currentTimeMillis())
        event.put("dimension", JSONObject(dimension as Map<*, *>))
        if (metric != null) {
            event.put("metric", metric)
        }
        report(event)
    }

    @JvmStatic
    @Synchronized
    fun report(event: JSONObject) {
        try {
            val file = File(EventCacheStore.getLogDir(), CURRENT_FILE)
            RandomAccessFile(file, "rw").use { raf ->
                raf.seek(raf.length())
                // EventCacheStore reads the file back as UTF-16 chars.
                raf.writeChars(event.toString() + "\n")
            }
            if (EventCacheStore.shouldUpload(file)) {
                EventCacheStore.markUploaded(file)
            }
        } catch (e: Exception) {
            Logger.error("EventReporter", "failed to cache event", e)
        }
    }
}
