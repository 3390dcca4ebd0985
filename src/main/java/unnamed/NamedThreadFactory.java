/*
 * Creates threads whose tasks are wrapped so that, once started, each one lowers its own priority,
 * may install a network-forbidding StrictMode policy, and passes any escaping throwable to the
 * strategy.
 */
package unnamed;

import android.os.Process;
import android.os.StrictMode;

import com.bumptech.glide.load.engine.executor.GlideExecutor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes background-priority threads named "glide-<name>-thread-<n>". A throwable a task lets
 * escape goes to the strategy. With preventNetworkOperations, network calls on these threads
 * fail (StrictMode).
 */
public final class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final GlideExecutor.UncaughtThrowableStrategy strategy;
    private final boolean preventNetworkOperations;
    /**
     * The counter starts at 0 and is atomic, so concurrent newThread calls still get distinct
     * names: thread-0, thread-1 and so on.
     */
    private final AtomicInteger threadNum = new AtomicInteger();

    public NamedThreadFactory(String name, GlideExecutor.UncaughtThrowableStrategy strategy,
                              boolean preventNetworkOperations) {
        this.name = name;
        this.strategy = strategy;
        this.preventNetworkOperations = preventNetworkOperations;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(() -> {
            // This is set inside the wrapper because setThreadPriority and setThreadPolicy apply
            // to the calling thread, which here is the new one.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            if (preventNetworkOperations) {
                StrictMode.setThreadPolicy(
                        new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build());
            }
            try {
                runnable.run();
            } catch (Throwable t) {
                // Because the throwable is caught here, it does not reach the thread's
                // uncaught-exception handler.
                strategy.handle(t);
            }
        }, "glide-" + name + "-thread-" + threadNum.getAndIncrement());
        return thread;
    }
}
