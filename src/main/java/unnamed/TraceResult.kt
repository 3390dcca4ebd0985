package unnamed

/** A traceroute whose hop lines are being put together (MultiCallbackListener kind 14): its host. */
class TraceResult(val host: String)
