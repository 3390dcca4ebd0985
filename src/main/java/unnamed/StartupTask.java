package unnamed;

/**
 * Work the main screen starts once per process at the end of its onCreate, off the main thread:
 * the APM availability switch stored from the last APM config ("apm_availability_enable" in
 * "Global") applies until this run's config arrives.
 */
public final class StartupTask {
    private static boolean executed;

    private StartupTask() {
    }

    public static synchronized void execute(Object params) {
        if (executed) {
            return;
        }
        executed = true;
        new Thread(() -> {
            if (PreferenceStore.get(4, "Global").getBoolean("apm_availability_enable")) {
                AppState.apmAvailabilityEnabled = true;
            }
            Logger.info("StartupTask", "apm availability = " + AppState.apmAvailabilityEnabled);
        }, "StartupTask").start();
    }
}
