/*
 * Schedules one task, five minutes after construction, that finishes the given activity. The
 * executor and the pending future are public fields, so code holding the timer can reach the
 * scheduled close.
 */
package unnamed;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Closes the scanner after five minutes left open. */
public final class InactivityTimer {
    private static final long INACTIVITY_DELAY_MINUTES = 5;

    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "InactivityTimer");
        // As a daemon thread, it does not keep the process alive while the close is pending.
        thread.setDaemon(true);
        return thread;
    });
    public ScheduledFuture<?> future;

    public InactivityTimer(Activity activity) {
        // finish must run on the main thread, so the timer's worker thread only posts it through
        // runOnUiThread.
        future = executor.schedule(() -> activity.runOnUiThread(activity::finish), INACTIVITY_DELAY_MINUTES, TimeUnit.MINUTES);
    }
}
