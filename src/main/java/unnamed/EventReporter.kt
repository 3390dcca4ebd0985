package unnamed

import org.json.JSONObject

/**
 * Reports app events ({"event_name","event_time","dimension","metric"}): each is handed to
 * EventCacheStore's queue, whose writeCache keeps it in the process's log file until a round of
 * the store uploads it.
 */
object EventReporter {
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
    fun report(event: JSONObject) {
        EventCacheStore.offerEvent(event)
    }
}
