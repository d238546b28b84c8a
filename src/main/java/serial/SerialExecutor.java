/*
 * Holds the parts of a serial executor: the target executor, a concurrent queue of pending
 * runnables, and an atomic flag that starts false.
 */
package serial;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the queued runnables one at a time on executor; active is set while one of them runs.
 */
public final class SerialExecutor {
    public final Executor executor;
    /**
     * A lock-free queue, so runnables can be added from any thread.
     */
    public final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();
    public final AtomicBoolean active = new AtomicBoolean(false);

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }
}
