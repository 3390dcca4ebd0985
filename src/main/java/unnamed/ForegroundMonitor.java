package unnamed;

/**
 * Notes each time the main screen comes to the foreground (MainActivity.onStart): how many times
 * in this process, logged with the time since the previous one.
 */
public final class ForegroundMonitor {
    private static final ForegroundMonitor INSTANCE = new ForegroundMonitor();

    private int startCount;
    private long lastStartTime;

    private ForegroundMonitor() {
    }

    public static ForegroundMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void onStart() {
        long now = System.currentTimeMillis();
        startCount++;
        Logger.info("ForegroundMonitor", "foreground #" + startCount
                + (lastStartTime == 0 ? "" : ", " + (now - lastStartTime) + " ms after the last"));
        lastStartTime = now;
    }
}
