package unnamed;

/**
 * Posted tasks. Kind 1: the next round of the APM event upload ({@link EventCacheStore#scheduleUpload()}).
 */
public final class SpaDetectTask implements Runnable {
    private final int kind;

    public SpaDetectTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            EventCacheStore.INSTANCE.scheduleUpload();
        }
    }
}
