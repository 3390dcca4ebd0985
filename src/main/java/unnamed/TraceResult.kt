package unnamed

/** A finished traceroute: its text, one hop a line. */
class TraceResult(val text: String)
