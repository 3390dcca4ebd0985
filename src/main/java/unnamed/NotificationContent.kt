package unnamed

/** What a notification shows: its text, and its kind (1: a finished download). */
class NotificationContent(val text: String?, val kind: Int)
