package unnamed

import android.app.Activity

/** Small helpers of the screens' callbacks: a log line, a task for the main thread, a live screen. */
fun log(tag: String, msg: String) {
    Logger.i(tag, msg)
}

/** Runs the task on the main thread after what is queued there now. */
fun doLater(task: () -> Unit) {
    ThreadUtils.post { task() }
}

/** Whether the screen is there and neither finishing nor destroyed. */
fun isActive(activity: Activity?): Boolean =
    activity != null && !activity.isFinishing && !activity.isDestroyed
